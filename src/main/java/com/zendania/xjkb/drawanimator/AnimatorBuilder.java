/*
 * Builds one ObjectAnimator per ShapeDatas entry, turning the "scale" float array and the "alpha"
 * int array stored in each entry's map into property value holders aimed at that same entry.
 * Setters return the builder so calls can be chained. setData must be called before build, because
 * build reads the list's size. Duration defaults to 2000 ms, and every animator repeats forever.
 */
package com.zendania.xjkb.drawanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

import java.util.ArrayList;

public class AnimatorBuilder {
    private ArrayList<ShapeDatas> list;
    private int duration=2000;
    private float[] floatvalues;
    private int[] intvalues;
    public AnimatorBuilder setDuration(int duration){
        this.duration=duration;
        return this;
    }
    public AnimatorBuilder setData(ArrayList<ShapeDatas> list){
        this.list=list;
        return this;
    }
    public AnimatorBuilder setValues(int[] values){
        intvalues=values;
        return this;
    }

    public AnimatorBuilder setValues(float[] values){
        this.floatvalues=values;
        return this;
    }
    public Animator[] build(){
        final Animator[] animatorlist=new ObjectAnimator[list.size()];
        for (int i=0;i<list.size();i++){
            ShapeDatas shapeDatas=list.get(i);
            PropertyValuesHolder[] holders=new PropertyValuesHolder[shapeDatas.map.size()];
            // Each pass takes the first key that is still non-null, scale before alpha, and then
            // nulls it in the map. So for a map holding both keys, y=0 gets scale and y=1 gets
            // alpha. The caller's map is changed in place.
            for (int y=0;y<shapeDatas.map.size();y++){
                if (shapeDatas.map.get("scale")!=null){
                    PropertyValuesHolder holder= PropertyValuesHolder.ofFloat("scale",(float[])shapeDatas.map.get("scale"));
                    holders[y]=holder;
                    shapeDatas.map.put("scale",null);
                }else if (shapeDatas.map.get("alpha")!=null){
                    PropertyValuesHolder holder=PropertyValuesHolder.ofInt("alpha",(int[])shapeDatas.map.get("alpha"));
                    holders[y]=holder;
                    shapeDatas.map.put("alpha",null);
                }
            }
            ObjectAnimator objectAnimator= ObjectAnimator.ofPropertyValuesHolder(shapeDatas,holders);
            objectAnimator.setDuration(duration);
            // INFINITE means the animation keeps repeating until the animator or its set is
            // cancelled.
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            animatorlist[i]=objectAnimator;
        }
        return animatorlist;
    }
}
