/*
 * Maps a raw error message to a short Chinese text for the user. It checks in turn which known
 * error code or exception name the message contains, and falls back to a generic failure text.
 */
package com.zendania.xjkb.lv.utils;

public class ErrorUtils {
	public static String getMess(String msg){
		if (msg.contains("errorCode: 400")) {
			msg="请求语法错误";
		}else if(msg.contains("errorCode: 404")){
			msg="数据链接不存在";
		}else if(msg.contains("errorCode: 401")){
			msg="访问被拒绝";
		}else if(msg.contains("errorCode: 403.8")){
			msg="站点访问被拒绝";
		}else if(msg.contains("errorCode: 403.9")){
			msg="用户数过多";
		}else if(msg.contains("errorCode: 500.13")){
			msg="服务器繁忙";
		}else if(msg.contains("errorCode: 500")){
			msg="服务器异常";
		}else if(msg.contains("errorCode: 503")){
			msg="服务器未响应";
		}else if(msg.contains("java.net.ConnectException")){
			msg="无法连接服务器，请检查网络或稍后重试";
		}else if (msg.contains("java.net.UnknownHostException")) {
			msg="无法连接服务器，请检查网络或稍后重试";
		}else{
			msg="数据请求失败";
		}
		
		return msg;
	}
}
