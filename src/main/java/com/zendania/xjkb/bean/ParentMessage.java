/*
 * Response with an int code and a list of records that each hold three text fields.
 */
package com.zendania.xjkb.bean;

import java.util.ArrayList;

public class ParentMessage {
	public int code;
	public ArrayList<Message> data;
	
	public  class Message{
		public String isopen;
		public String schoolid;
		public String borrowbooknum;
	}
}
