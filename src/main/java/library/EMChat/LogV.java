/*
 * Wraps Log.v behind two static switches shared by every caller: setIfLog turns all output on or
 * off, and setIfAddHead makes log prefix HEAD onto the tag.
 */
package library.EMChat;

import android.util.Log;

public class LogV {
    private static boolean IF_LOG = true;
    private static String LOG_TAG = "LogV";
    // 标识
    private static String HEAD = "WSH";
    // 标识开关
    private static boolean ifAddHead = false;

    public static void setIfLog(boolean ifLog) {
        IF_LOG = ifLog;
    }

    public static void setIfAddHead(boolean ifAdd) {
        ifAddHead = ifAdd;
    }

    public static void Log(String TAG, String content) {
        if (IF_LOG)
            log(TAG, content);
    }

    private static void log(String TAG, String content) {
        // With the head switch on, the tag "Chat" is logged as "WSHChat", with no separator.
        if (ifAddHead)
            Log.v(HEAD + TAG, content);
        else
            Log.v(TAG, content);
    }
}
