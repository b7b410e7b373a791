/*
 * Flat holder of five text fields, with no status code or nested list.
 */
package com.zendania.xjkb.bean;

public class NotifiMesBean {
	public String type;
	public String sub_type;
	public String packages;
	public String option;//0-停用应用  1-启用应用
	public String appkey;
}
