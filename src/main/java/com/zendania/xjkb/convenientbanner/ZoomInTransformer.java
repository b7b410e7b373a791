/*
 * Scales pages about their centre as they move off-screen.
 */
package com.zendania.xjkb.convenientbanner;

import android.view.View;

/**
 * 移动的时候逐渐消失，显示下一个
 */
public class ZoomInTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // Scale is position+1 on the left and |1-position| on the right, so position -0.25 or 0.25
        // both give 0.75.
        final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // Pages beyond one page away are hidden. Otherwise alpha is 2-scale, so position 0.25
        // gives 1.25.
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
