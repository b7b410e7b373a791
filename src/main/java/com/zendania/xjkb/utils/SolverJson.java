/*
 * Parses a JSON response into a MessageCode with the shared Gson from SimpleUtils.
 */
package com.zendania.xjkb.utils;

import com.zendania.xjkb.bean.MessageCode;

public class SolverJson {
    /*
    解析数据
     */

    public static MessageCode solverJson(String result) {
        return SimpleUtils.getgson().fromJson(result,MessageCode.class);
    }
}
