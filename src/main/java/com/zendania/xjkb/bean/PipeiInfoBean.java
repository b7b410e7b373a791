/*
 * Adds to BaseBean's code and msg a list of childinfo records. In each record result is the only
 * int field.
 */
package com.zendania.xjkb.bean;

import java.util.ArrayList;

/**
 * 匹配信息
 */
public class PipeiInfoBean extends BaseBean {
    public ArrayList<childinfo> data;

    public class childinfo {
        public String schoolname;
        public String classname;
        public String childname;
        public int result;        //:-1
        public String borrowdeposit;   //:"10"
        public String schoolid;
    }
}
