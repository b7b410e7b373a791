/*
 * Flips pages about their horizontal axis through centre pivots.
 */
package com.zendania.xjkb.convenientbanner;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float rotation = -180f * position;
        // The rotation is -180·position. For example, position 0.6 gives -108°, past -90°, so the
        // page's back face is hidden.
        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);  //set初始位置时alpha为0，用来隐藏view
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }
}
