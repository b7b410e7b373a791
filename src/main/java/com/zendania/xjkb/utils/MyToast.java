/*
 * Reuses one Toast and only replaces its text, so rapid calls update the visible message.
 */
package com.zendania.xjkb.utils;

import android.widget.Toast;

public class MyToast {
	private static Toast t;
	
	public static void toast(String s) {
		if(t==null){
			t=Toast.makeText(UIUtils.getContext(), s,Toast.LENGTH_SHORT);
		}
		t.setText(s);
		t.show();
	}

}
