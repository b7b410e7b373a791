/*
 * Callback that is handed a SwipeMenu through its single create method.
 */
package com.zendania.xjkb.lv.utils;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
