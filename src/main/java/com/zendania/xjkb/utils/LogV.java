package com.zendania.xjkb.utils;

import android.util.Log;

public class LogV {
    /**
     * Static switches, so a change affects every caller in the process.
     */
    private static boolean IF_LOG = true;
    private static String LOG_TAG = "LogV";
    private static String HEAD = "ZWG";
    private static boolean ifAddHead = false;



    public static void setIfLog(boolean ifLog) {
        IF_LOG = ifLog;
    }

    public static void setIfAddHead(boolean ifAdd) {
        ifAddHead = ifAdd;
    }

    /**
     * Logs at verbose level only while IF_LOG is true.
     */
    public static void Log(String TAG, String content) {
        if (IF_LOG) {
            log(TAG, content);
        }
    }

    private static void log(String TAG, String content) {
        if(ifAddHead){
            // With the head on, a tag such as "Net" is logged as "ZWGNet".
            Log.v(HEAD + TAG, content);

        }else{
            Log.v(TAG, content);

        }
    }

    /**
     * Logs at error level and never adds the head.
     */
    public static void AppLog(String TAG, String content) {
        if (IF_LOG) {
            Log.e(TAG, content);
        }
    }

}
