package com.zendania.xjkb.drawanimator;

import java.util.HashMap;
import java.util.Map;

/**
 * One shape of a loading drawable: its centre offset, and the value lists ("scale", "alpha") that
 * AnimatorBuilder animates through setScale and setAlpha.
 */
public class ShapeDatas {
    public Map<String, Object> map = new HashMap<>();
    private float x;
    private float y;
    private float scale = 1f;
    private int alpha = 255;

    public void setCenterXy(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setValues(String name, float... values) {
        map.put(name, values);
    }

    public void setValues(String name, int[] values) {
        map.put(name, values);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getScaleX() {
        return scale;
    }

    public float getScaleY() {
        return scale;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
