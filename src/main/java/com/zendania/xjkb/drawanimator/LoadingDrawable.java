/*
 * Base Drawable for loading animations. A subclass supplies its shapes through setData, its
 * animators through buildAnimator, and its drawing through drawSelf. start builds the animators
 * once, attaches this drawable as the update listener of the first animator, and plays them all
 * together in an AnimatorSet. Each update invalidates through the Drawable callback, so draw runs
 * again and reads the shapes' current values. onBoundsChange caches width, height and the shorter
 * side for drawSelf to use.
 */
package com.zendania.xjkb.drawanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;

public  abstract class LoadingDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener,Drawable.Callback {
    public ArrayList<ShapeDatas> list;
    public int[] color=new int[]{0xff0000ff,0xff000000,0xffffffff};
    public Paint paint;
    public int width;
    public int height;
    public int minSide;
    private Animator[] animators;
    private AnimatorSet set;
    private Long time;
    private int paintcolor=0xffffffff;
    LoadingDrawable(){
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
    }
    public void setPaintcolor(int color){
        this.paintcolor=color;
    }
    // Scales the paint color's alpha by the given alpha (0-255), keeping its RGB
    public int updateUseColor(int alpha){
        int baseAlpha=paintcolor >>> 24;
        // Adding alpha>>7 maps 255 to 256 so that >>8 scales exactly. For a base of 255 and alpha
        // 255: 255*256>>8 = 255. For alpha 128: 255*129>>8 = 128.
        int useAlpha=baseAlpha*(alpha+(alpha>>7)) >>8;
        // <<8 then >>>8 clears the top byte and keeps the RGB; the scaled alpha is then ORed into
        // bits 24-31.
        return paintcolor << 8 >>> 8 | useAlpha << 24;
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        width=bounds.width();
        height=bounds.height();
        // minSide is the smaller of width and height, so shapes sized from it fit both dimensions.
        minSide=Math.min(width,height);
    }
    protected abstract void drawSelf(Canvas canvas);

    protected abstract Animator[] buildAnimator();
    public void setData(ArrayList<ShapeDatas> list){
        this.list=list;
    }
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Callback callback=getCallback();
        if (callback !=null){
            callback.invalidateDrawable(this);
        }
    }

    public void start(){
        if (animators==null){
            animators=buildAnimator();
            Log.e("animators",""+animators.length);
            // Only the first animator drives redraws. The others play in the same set and are
            // picked up by the redraw it triggers.
            ObjectAnimator objectAnimator=(ObjectAnimator)animators[0];
            objectAnimator.addUpdateListener(this);
        }
        // A new set is made on every start, but it reuses the animators built on the first call.
        set=new AnimatorSet();
        set.playTogether(animators);
        set.start();
    }
    public void stop (){
        if (set !=null){
            set.cancel();
        }
    }

    @Override
    public int getOpacity() {
        return 1;
    }

    @Override
    public void draw(Canvas canvas) {
        drawSelf(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable who) {

    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {

    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {

    }
}
