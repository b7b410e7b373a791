/*
 * Single-method callback that hands a result string to its implementer.
 */
package com.zendania.xjkb.interfaces;

public interface GlobalInterface {
	  void getResultFromHttp(String result);
}
