/*
 * Loads an image URL into an ImageView with Glide, center-cropping it first and then rounding its
 * corners through GlideRoundTransform with radius 5.
 */
package com.zendania.xjkb.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public  class  GlideUtils{
	public static void bind(Context context,String url,ImageView mImage){
		Glide.with(context).load(url)
				.transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context,5)})
				.into(mImage);
	}
}
