/*
 * Creates one shared Gson instance on first use and hands it out.
 */
package com.zendania.xjkb.utils;

import com.google.gson.Gson;

public class SimpleUtils {

   public static Gson gson;
    public static Gson getgson(){
        if (gson==null){
            gson = new Gson();
        }

        return  gson;
    }
}
