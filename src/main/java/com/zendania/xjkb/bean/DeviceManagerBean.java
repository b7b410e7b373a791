/*
 * One device-management row: the device name, and whether its delete icon is shown.
 */
package com.zendania.xjkb.bean;

/**
 * 设备管理列表的一行：设备名，以及是否显示删除图标
 */
public class DeviceManagerBean {
    private String name;
    private boolean del;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
