package com.zendania.xjkb.utils;

import java.text.DecimalFormat;

public class NumberUtils {


	public static String getDoubelstr(double ht){
		DecimalFormat df = new DecimalFormat("0.00");
		String yy = "金额格式化错误";
		try{
			yy = df.format(ht);
		}catch(Exception e){
			e.printStackTrace();
		}
		return yy;
	}
	
	
	public static  String getDoubelstr2(String ht){
		

		String yy = "金额格式化错误";
		try{
		  double dd = Double.parseDouble(ht);
		  DecimalFormat df = new DecimalFormat("0.00");
		  yy = df.format(dd);
		}catch(Exception e){
			e.printStackTrace();
		}
		return yy;
	}
}
