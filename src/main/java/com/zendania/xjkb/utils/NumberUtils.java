/*
 * Formats an amount with DecimalFormat "0.00", giving two decimals, so 3.456 becomes "3.46" and
 * 0.5 becomes "0.50"; when formatting fails, a fixed error text is returned instead.
 */
package com.zendania.xjkb.utils;

import java.text.DecimalFormat;

public class NumberUtils {


	public static String getDoubelstr(double amount){
		DecimalFormat df = new DecimalFormat("0.00");
		String text = "金额格式化错误";
		try{
			text = df.format(amount);
		}catch(Exception e){
			e.printStackTrace();
		}
		return text;
	}
	
	
	public static  String getDoubelstr(String amount){
		

		String text = "金额格式化错误";
		try{
		  // A null or non-numeric string throws here; the exception is caught and the error text
		  // is returned.
		  double value = Double.parseDouble(amount);
		  DecimalFormat df = new DecimalFormat("0.00");
		  text = df.format(value);
		}catch(Exception e){
			e.printStackTrace();
		}
		return text;
	}
}
