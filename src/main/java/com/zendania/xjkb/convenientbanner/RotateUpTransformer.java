/*
 * Tilts pages about their top centre, with a rotation of -15·position. For example, position 1
 * gives -15° and position -0.5 gives 7.5°.
 */
package com.zendania.xjkb.convenientbanner;

import android.view.View;

/**
 * 冲上去
 */
public class RotateUpTransformer extends ABaseTransformer {
    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0f);
        // Resets any horizontal shift so only the rotation changes the page's placement.
        view.setTranslationX(0f);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
