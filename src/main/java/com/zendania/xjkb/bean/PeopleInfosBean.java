package com.zendania.xjkb.bean;

/**
 * One family member of the parent info screen, which keeps a list of them.
 */
public class PeopleInfosBean {
}
