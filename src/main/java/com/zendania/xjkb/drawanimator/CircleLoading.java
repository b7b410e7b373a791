/*
 * A single circle centered in the bounds grows from zero to full size while fading out, and
 * repeats every 3000 ms.
 */
package com.zendania.xjkb.drawanimator;

import android.animation.Animator;
import android.graphics.Canvas;

import java.util.ArrayList;

public class CircleLoading extends LoadingDrawable {
    public CircleLoading(){
        ArrayList<ShapeDatas> list=new ArrayList<>();
        ShapeDatas shapeDatas=new ShapeDatas();
        shapeDatas.setCenterXy(0,0);
        shapeDatas.setValues("scale",0f,1f);
        // The alpha keyframes 255, 250, 0 keep the circle nearly opaque through the first half and
        // fade it out in the second.
        shapeDatas.setValues("alpha",new int[]{255,250,0});
        list.add(shapeDatas);
        setData(list);
    }
    @Override
    protected void drawSelf(Canvas canvas) {
        ShapeDatas shapeDatas=list.get(0);
        canvas.save();
        // Moving the origin to the center makes the shape's (0,0) the middle of the bounds, so the
        // scale below grows the circle around its center.
        canvas.translate(width/2,height/2);
        canvas.scale(shapeDatas.getScaleX(),shapeDatas.getScaleY());
        paint.setColor(updateUseColor(shapeDatas.getAlpha()));
        // At scale 1 the radius of minSide/2 makes the circle exactly fill the shorter side of the
        // bounds.
        canvas.drawCircle(shapeDatas.getX(),shapeDatas.getY(),minSide/2,paint);
        canvas.restore();
    }

    @Override
    protected Animator[] buildAnimator() {
        return new AnimatorBuilder().setData(list).setDuration(3000).build();
    }
}
