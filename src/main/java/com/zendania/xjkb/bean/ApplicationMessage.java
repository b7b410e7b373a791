/*
 * Holds a parsed server response: a status code, a message, the request URL and a list of
 * AppMessage records. AppMessage is a wide record of optional string fields and can also carry
 * nested GroupAppBean entries and ImagPaths image entries. ImagPaths is the one type that can be
 * passed through an Android Parcel as well as serialized.
 */
package com.zendania.xjkb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationMessage implements Serializable {
	public int code;//:200,
	public String msg;//:"ok",
	public String request_url;
	public ArrayList<AppMessage> data;

	@Override
	public String toString() {
		return "ApplicationMessage [code=" + code + ", msg=" + msg + ", request_url="
				+ request_url + ", data=" + data + "]";
	}


	/**
	 * A non-static inner class, so creating one directly needs an enclosing ApplicationMessage
	 * instance.
	 */
	public  class GroupAppBean implements Serializable{
		public String appid;
		public String appname;
		public String appkey;
		public String labelname;
		public String sort;
		public String app_icon;
		public String app_abstract ;
		public String app_price ;
		public String app_describe;
		public String app_icon_thumb ;
		public String app_path ;
		public String down_num ;
		public String install ;
		public String app_version ;
		public String dateline;
		public String isfree;
	}

	/**
	 * Every field is optional text. Which ones are filled depends on the response, and any may be
	 * null.
	 */
	public class AppMessage implements Serializable{
		public String result;
		public String msg;
		public String orderinfo;
		public String order_allmoney;
		public String balance;
		public String userid;
		public String ordernum;
		public String areaid;
		public String areaname ;
		public String cityid ;
		public String cityname ;
		public String provinceid ;
		public String provincename;
		public String part ;
		public String goodstype ;
		public String code ;
		public String name;
		public String id;
		public String childname;
		public String ismain;
		public String company_name ;
		public String contact_name ;
		public String contact_phone ;
		public String deposit ;
		public String deviceid;
		public String address ;
		public String addressid ;
		public String groupname;


		public String appid;
		public String appname;
		public String labelname;
		public String sort;
		public String app_icon;
		public String app_abstract ;
		public String app_price ;
		public String app_describe;
		public String app_icon_thumb ;
		public String app_path ;
		public String down_num ;
		public String isfree;
		public String app_version ;
		public String dateline;

		public String advert_img;
		public String advertname;

		public String file_length;

		public List<GroupAppBean> groupapp;
		public List<ImagPaths> img_path;

		/**
		 * Delegates to Object, so two records with identical fields still hash, and compare, by
		 * identity, because equals is not overridden.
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

	/**
	 * A static nested class, unlike the others here, so it can be built without an outer instance,
	 * which the Parcel creator needs.
	 */
	public static class ImagPaths implements Parcelable ,Serializable{
		public String img_path;
		public String img_type;

		/**
		 * Android rebuilds parcelled objects through this public static CREATOR. createFromParcel
		 * calls the Parcel constructor, and newArray allocates typed arrays.
		 */
		public static final Creator<ImagPaths> CREATOR = new Creator<ApplicationMessage.ImagPaths>() {


			@Override
			public ImagPaths[] newArray(int size) {
				return new ImagPaths[size];
			}

			@Override
			public ImagPaths createFromParcel(Parcel source) {
				return new ImagPaths(source);
			}
		};

		public static Creator<ImagPaths> getCreator() {
			return CREATOR;
		}

		/**
		 * Returns 0 because nothing written contains file descriptors.
		 */
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes img_path before img_type. The Parcel constructor reads them back in the same
		 * order, and changing one order without the other would swap the two values.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(img_path);
			dest.writeString(img_type);

		}
		public ImagPaths(Parcel in){
			img_path = in.readString();
			img_type = in.readString();

		}


	}
}
