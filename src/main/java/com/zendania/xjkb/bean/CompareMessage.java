/*
 * Response envelope with a status code, a message, the request URL and a list of result and
 * message pairs. Both toString methods print every field for logging.
 */
package com.zendania.xjkb.bean;

import java.util.List;

public class CompareMessage {
	public int code;
	public String msg;
	public String request_url;
	public List<Message> data;
	
	@Override
	public String toString() {
		return "CompareMessage [code=" + code + ", data=" + data + ", msg="
				+ msg + ", request_url=" + request_url + "]";
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing CompareMessage.
	 */
	public class Message{
		public String result;
		public String msg;
		
		
		@Override
		public String toString() {
			return "Message [msg=" + msg + ", result=" + result + "]";
		}
		
	}
	
}
