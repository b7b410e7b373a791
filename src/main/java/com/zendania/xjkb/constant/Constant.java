/*
 * Shared string constants: a default id, a placeholder value, a set of key names and one endpoint
 * URL.
 */
package com.zendania.xjkb.constant;

/**
 * Description 静态变量
 */
public class Constant {
	public static final String DEFAULT_USER = "10145";  //默认学生id
	public static final String DEFAULT_VALUE = "NULL";   //默认sharepreference传递值
	public static final String HONEYCOMB_DATA = "honeycomb_data";
	public static final String MESSAGE_PUSH = "message_push";
	public static final String NO_DISTURB = "no_disturb";
	public static final String CAMERA_WANDER = "camera_wander";
	/**
	 * The only entry here that is a full request address rather than a key name.
	 */
	public static final String MESSAGE_COMPARE = "http://api.app.example:8090/api/message_compare.do";
	public static final String FIND_PSW_PHONE = "find_psw_phone";
	public static final String REQUEST_KEY = "QRCODE_CONTENT";
	public static final String IF_CONNECTED = "if_connected";
	public static final String IF_BINDER_DEVICE = "if_binder_device";
	public static final String IF_FIND_PASSWORD = "if_find_password";
	public static final String IS_FIRST_LOGIN = "isfirstlogin";

}
