/*
 * Bundles three transitions into one set for shared-element moves: the view's bounds, its
 * transform and its image matrix all animate at the same time.
 */
package com.zendania.xjkb.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * 共享元素的过渡动画：位置、大小、变换和图片矩阵一起变化
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DetailsTransition extends TransitionSet {
    public DetailsTransition() {
        // With ORDERING_TOGETHER the image matrix changes in step with the bounds; sequential
        // ordering would first resize the view and only then fix the picture inside it.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform())
                .addTransition(new ChangeImageTransform());
    }
}
