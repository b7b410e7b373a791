package com.zendania.xjkb.view.iv;

/**
 * Callback for angle changes around the x, y and z axes.
 */
interface OnRotateListener {
    /**
     * listens the roate angle has changed
     * 
     * @param y
     *            angle along the y-axis
     * @param x
     *            angle along the x-axis
     * @param z
     *            angle along the z-axis
     */
    public void onRotate(float x, float y, float z);
}
