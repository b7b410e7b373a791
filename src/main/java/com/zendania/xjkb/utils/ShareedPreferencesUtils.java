/*
 * Wraps Android SharedPreferences: static getters open named preference files, most of them cached
 * in static fields after the first call, and an instance side stores serialized objects in the
 * "linksp" file. The simple boolean and string helpers all go through the "config" file from
 * getSp, whatever context is passed. setObjectValue and getObjectValue keep a Java-serialized
 * object as a Base64 string under a key. Whichever of them runs first opens the instance field
 * settings, which clearSharePreference relies on.
 */
package com.zendania.xjkb.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ShareedPreferencesUtils {



	private static final String TAG = "SharePreferenceUtil";
	/**
	 * Shared instance from getInstance, created on the first call without any locking.
	 */
	public static ShareedPreferencesUtils instance;
	private SharedPreferences settings;
	public static SharedPreferences sp;
	public static SharedPreferences cachesp;
	public static SharedPreferences huanxinsp;
	public static SharedPreferences loginsp;
	public static SharedPreferences OwnUserIdSp;
	public static SharedPreferences bindsp;
	/**
	 * Text of the last exception caught by getObjectValue; it stays null until a read fails.
	 */
	public static  String ERROR_INFO = null;

	public static ShareedPreferencesUtils getInstance() {
		if (instance == null) {
			instance = new ShareedPreferencesUtils();
		}
		return instance;
	}
	public static SharedPreferences getSp() {
		if (sp == null) {
			sp = UIUtils.getContext().getSharedPreferences(
					"config", Context.MODE_PRIVATE);
		}
		return sp;
	}
	/**
	 * Opens the file on every call, so each uid reaches its own "cache"+uid file; the static field
	 * only holds the one opened last.
	 */
	public static SharedPreferences getCacheSp(String uid) {
			cachesp = UIUtils.getContext().getSharedPreferences(
					"cache"+uid, Context.MODE_PRIVATE);
		return cachesp;
	}
	public static SharedPreferences getHuanxinSp(String ownuserid) {
		if (huanxinsp == null) {
			huanxinsp = UIUtils.getContext().getSharedPreferences(
                    "huanxin"+ownuserid, Context.MODE_PRIVATE);
		}
		return huanxinsp;
	}
	public static SharedPreferences getLoginSp() {
		if (loginsp == null) {
			loginsp = UIUtils.getContext().getSharedPreferences(
					"loginMessage", Context.MODE_PRIVATE);
		}
		return loginsp;
	}
	public static SharedPreferences getOwnUserIdSp(int id) {
		if (OwnUserIdSp == null) {
			OwnUserIdSp = UIUtils.getContext().getSharedPreferences(
					"userid"+id, Context.MODE_PRIVATE);
		}
		return OwnUserIdSp;
	}
	public static SharedPreferences getBindSp() {
		if (bindsp == null) {
			bindsp = UIUtils.getContext().getSharedPreferences(
					"bindmessage", Context.MODE_PRIVATE);
		}
		return bindsp;
	}

	private SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("linksp",
				Context.MODE_PRIVATE);
	}

	public static void setBoolean(Context ctx, String key, Boolean value) {
		// commit writes synchronously and blocks until the value is on disk.
		getSp().edit().putBoolean(key, value).commit();
	}

	/**
	 * A key that was never written reads as true.
	 */
	public static Boolean getBoolean(Context ctx, String key) {
		return getSp().getBoolean(key, true);
	}

	public static void setString(Context ctx, String key, String value) {
		getSp().edit().putString(key, value).commit();
	}

	public static String getString(Context ctx, String key) {
		// A key that was never written reads as the empty string.
		return getSp().getString(key, "");
	}

	@SuppressLint("NewApi")
	public void setObjectValue(Context context, String key, Object value) {
		if (null == settings) {
			settings = getSharedPreferences(context);
		}
		String objectBase64 = "";
		try {
			// 创建字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			// 将对象写入字节流
			oos.writeObject(value);

			// The Base64 text is what gets stored. A value that is not Serializable makes
			// writeObject throw an IOException, and then the empty string set above is stored
			// instead.
			objectBase64 = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, objectBase64);
		editor.commit();
	}

	public Object getObjectValue(Context context, String key) {

		if (null == settings) {
			settings = getSharedPreferences(context);
		}
		Object object = null;
		try {
			String objectBase64 = settings.getString(key, "");

			// A missing key gives "", which decodes to no bytes, so the ObjectInputStream
			// constructor throws and the catch block runs.
			byte[] base64Bytes = Base64.decode(objectBase64.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			object = ois.readObject();
		} catch (Exception e) {
			// Resets the key to the serialized empty String, so the next read returns "" instead
			// of failing again. This goes through the shared instance, which opens its own
			// settings if needed.
			getInstance().setObjectValue(context, key, "");
			ERROR_INFO = e.toString();
			Log.e(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 清空SharePreference
	 */
	public void clearSharePreference() {
		// settings is only opened by setObjectValue or getObjectValue, so one of them must have
		// run on this instance first; every key in "linksp" is removed.
		settings.edit().clear().commit();
	}
}
