/*
 * Serializable response envelope whose data entries each carry a result, a message and a list of
 * WxPayinfoBean records. Every WxPayinfoBean field is a string. The inner classes are non-static,
 * so they need an enclosing WeixinInfoBean instance, and that instance is serialized along with
 * them.
 */
package com.zendania.xjkb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeixinInfoBean implements Serializable {
	public int code;
	public String msg;
	public String request_url;
	public ArrayList<WeixinOtherBean> data;

	public class WxPayinfoBean implements Serializable{

		public String prepayid;
		public String noncestr;
		public String sign;
		public String appid;
		public String timestamp;
		public String packages;
		public String partnerid;
		public String return_code;
		public String trade_type;
	}


	public  class WeixinOtherBean implements Serializable{
		public String result;
		public String msg;
		public List<WxPayinfoBean> orderinfo;

		/**
		 * Delegates to Object, so equal field contents do not give equal hashes.
		 */
		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}

}
