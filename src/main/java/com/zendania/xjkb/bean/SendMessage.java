/*
 * Response envelope with a status code, a message, the request URL and a list of records that each
 * hold one message_code string. Both toString methods print every field for logging.
 */
package com.zendania.xjkb.bean;

import java.util.List;

public class SendMessage {
	public int code;
	public String msg;
	public String request_url;
	public List<Message> data;
	
	@Override
	public String toString() {
		return "SendMessage [code=" + code + ", data=" + data + ", msg=" + msg
				+ ", request_url=" + request_url + "]";
	}

	public class Message{
		public String message_code;

		@Override
		public String toString() {
			return "Message [message_code=" + message_code + "]";
		}
		
		
	}

}
