/*
 * Page transformer that turns each page outward like a cube face.
 */
package com.zendania.xjkb.convenientbanner;

import android.view.View;

/**
 * 旋转立方体向外的动画
 */
public class CubeOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        // The pivot is mid-height, and the rotation is 90·position. For example, position -0.5
        // pivots on the right edge and gives -45°.
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);

    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
