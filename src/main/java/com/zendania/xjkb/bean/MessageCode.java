/*
 * Gson-style data class for a parent API reply: status code, msg, the request address and a data
 * list. Every class here is Serializable, so a whole reply can travel in an Intent extra.
 */
package com.zendania.xjkb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around one response of the parent API: status code, msg and the data list.
 */
public class MessageCode implements Serializable {
	public int code;
	public String msg;
	public String request_url;
	/**
	 * It is an ArrayList rather than a List, and ArrayList is Serializable.
	 */
	public ArrayList<Message> data;

	@Override
	public String toString() {
		return "MessageCode [code=" + code + ", msg=" + msg + ", request_url="
				+ request_url + ", data=" + data + "]";
	}

	/**
	 * One class covers every kind of reply. Each reply fills only the fields it sends, and the
	 * rest stay null or 0.
	 */
	public static class Message implements Serializable {
		// account and family
		public String userid, nickname, sessionid, headpic, huanxinpwd, msg, url;
		public String schoolid, isopen, borrowbooknum;
		public int result, ismain, relateid;
		public String relatename, username, birthday, address, sex, parentid, childid;
		public boolean isspread;
		/**
		 * The family member's robots, read only for devicename.
		 */
		public List<Machines> device;
		// robots
		public String deviceid, machineid, ownuserid, bluetooth;
		// library
		public String schoolname, classid, classname, borrowdeposit, borrowcode;
		public String bookid, bookname, book_abstract, icon_path, read;
		public int isborrow, isvip, ordertype;
		public String ordernum, orderstatus, all_money, book_late_money, book_damage_money, borrow_time, return_time;
		public String machine_name, machine_icon_thumb, machine_abstract, machine_describe;
		public List<Bookinfos> books;
		public List<MechImage> imglist;

		@Override
		public String toString() {
			// Shows only the ids, result and msg; book and order fields are left out.
			return "Message [userid=" + userid + ", username=" + username + ", deviceid=" + deviceid
					+ ", result=" + result + ", msg=" + msg + "]";
		}
	}

	/**
	 * Nested items must be Serializable too, or serializing the whole Message fails.
	 */
	public static class Machines implements Serializable {
		public String devicename;
	}

	public static class Bookinfos implements Serializable {
		public String bookname, bookprice, icon_path_thumb;
	}

	public static class MechImage implements Serializable {
		public String img_path;
	}
}
