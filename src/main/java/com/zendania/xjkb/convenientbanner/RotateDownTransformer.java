/*
 * Tilts pages about their bottom centre like cards fanning downward.
 */
package com.zendania.xjkb.convenientbanner;

import android.view.View;

/**
 * 翻转倒转
 */
public class RotateDownTransformer extends ABaseTransformer {
    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        // The rotation is -15·position·-1.25, which equals 18.75·position. For example, position 1
        // gives 18.75° clockwise and position -1 gives -18.75°.
        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
