/*
 * SharedPreferences helpers for two data sets: search history in the "searchinfo" file under key
 * "sear", kept as entries that each end in "&", and a single payment string in the "weipay" file
 * under the key of the same name.
 */
package com.zendania.xjkb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveUtils {
	//搜索信息的提示
    public static void  searchInfo(Context context,String str){  
    	SharedPreferences preferences = context.getSharedPreferences("searchinfo", Context.MODE_PRIVATE);
    	//取出来的数据先保存
    	String con = preferences.getString("sear", "");
    	//编辑数据
    	SharedPreferences.Editor editor = preferences.edit();
    	// Appends rather than replaces; saving "a" and then "b" stores "a&b&", and duplicates are
    	// kept.
    	editor.putString("sear", con+str+"&");
    	//提交数据
    	editor.commit();
    }  
    
    //清楚数据操作
    
    public static void deletInfo(Context context){
    	SharedPreferences preferences = context.getSharedPreferences("searchinfo", Context.MODE_PRIVATE);
    	// clear removes every key in "searchinfo", not only "sear".
    	preferences.edit().clear().commit();
    	
    } 
    
    /**
     * Takes any key; passing "sear" returns the stored history string, or "" when there is none.
     */
    public static  String getsearchMesg(Context context,String key){
    	SharedPreferences preferences = context.getSharedPreferences("searchinfo", Context.MODE_PRIVATE);
    	return preferences.getString(key,"");

    }
    
    //支付信息提示
    public static void  savepay(Context content,String str){  
    	// Mode 0 is the same value as MODE_PRIVATE.
    	SharedPreferences preferences = content.getSharedPreferences("weipay", 0);
    	SharedPreferences.Editor editor = preferences.edit();
    	// Overwrites any earlier payment string.
    	editor.putString("weipay", str);
    	editor.commit();
    }  
    
    //获取保存的支付信息

    public static  String getweipay(Context context){
    	SharedPreferences preferences = context.getSharedPreferences("weipay", 0);
    	String type = preferences.getString("weipay","");
    	return type;
    }
    
  //清楚微信数据操作
    
    public static void deletweipay(Context context){
    	SharedPreferences preferences = context.getSharedPreferences("weipay", 0);
    	preferences.edit().clear().commit();
    	
    }
}
