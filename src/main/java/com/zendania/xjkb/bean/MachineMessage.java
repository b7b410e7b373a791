/*
 * Flat holder of a count, a message and an id, with no nested data.
 */
package com.zendania.xjkb.bean;

public  class MachineMessage {
	public  int count;
	public  String msg;
	public  int id;
	
}
