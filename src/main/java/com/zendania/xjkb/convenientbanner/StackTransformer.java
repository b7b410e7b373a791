/*
 * Stacks incoming pages under the current one.
 */
package com.zendania.xjkb.convenientbanner;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 堆叠效果
 */
public class StackTransformer extends ABaseTransformer {
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onTransform(View view, float position) {
        // A page to the right is shifted left by width·position, which cancels the pager's own
        // offset. For example, position 0.5 gives a shift of -0.5·width. Pages to the left are not
        // shifted, so they slide away normally.
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
