/*
 * Response envelope whose data list holds per-member records. In each record ismain is an int,
 * while every other field is text.
 */
package com.zendania.xjkb.bean;

import java.util.ArrayList;

public class FamilyGroupInfos {
	public int code;
	public String msg;
	public String request_url;
	public ArrayList<Message> data;
	
	
	public  class Message{
		public String familyid;
		public String	username;
		public String	nickname;
		public String	headpic;
		public String	address;
		public String	relatename;
		public String	birthday;
		public int	ismain;
	}

}
