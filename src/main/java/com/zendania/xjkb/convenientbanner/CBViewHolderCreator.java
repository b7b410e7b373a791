/*
 * Generic factory that lets banner code obtain Holder objects of any type.
 */
package com.zendania.xjkb.convenientbanner;

/**
 * 银幕保持者工厂
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();  //创建新实例
}
