package com.zendania.xjkb.utils;

import com.google.gson.Gson;
import com.zendania.xjkb.bean.MessageCode;

public class SolverJson {
    /*
    解析数据
     */

    public static MessageCode solverJson(String result) {
        Gson gson = SimpleUtils.getgson();
        MessageCode messageResult = gson.fromJson(result,MessageCode.class);
        return messageResult;
    }
}
