/*
 * Holds one shared string constant.
 */
package com.zalsatra.app.tools;

public class Instances {

	public static final String HEAD = "WSH";
}
