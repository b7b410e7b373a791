/*
 * Single-method callback that passes an ImageView to its implementer.
 */
package com.zendania.xjkb.interfaces;

import android.widget.ImageView;

public interface Onclicklistener {

	public void onclick(ImageView iv);
}
