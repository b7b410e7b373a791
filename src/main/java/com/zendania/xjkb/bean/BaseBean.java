/*
 * Common status code and message fields that other response beans inherit.
 */
package com.zendania.xjkb.bean;

/**
 * 基类
 */
public class BaseBean {
    public int code;    //:0,
    public String msg;    //:"请设置您的学生个人资料"
}
