/*
 * Adds to BaseBean's code and msg a list of Data records. Every record field is a String,
 * including id and request_result.
 */
package com.zendania.xjkb.bean;

import java.util.ArrayList;

/**
 * 消息bean
 */
public class MessageBean extends BaseBean {
    public ArrayList<Data> data;

    public class Data {
        public String id;  //:46,
        public String deviceid;
        public String request_phone;  //:"",
        public String request_username;
        public String dateline;
        public String request_result;  //:"1"
    }
}
