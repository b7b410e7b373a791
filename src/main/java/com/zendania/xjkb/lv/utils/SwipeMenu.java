package com.zendania.xjkb.lv.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator adds for one row, in the order they show from left to right.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
