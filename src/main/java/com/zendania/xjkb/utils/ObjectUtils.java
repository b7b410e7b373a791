/*
 * Builds once and then reuses a shared xUtils ImageOptions with a 100 dp corner radius, and with
 * the logo drawable shown while loading and after a failure.
 */
package com.zendania.xjkb.utils;

import com.zendania.xjkb.R;

import org.xutils.image.ImageOptions;

public class ObjectUtils {
	public static ImageOptions imageOptions;


	public static ImageOptions getImageOptions(){
		if(imageOptions == null){
			imageOptions =  new ImageOptions.Builder()
					//设置圆角弧度
					.setRadius(UIUtils.dip2px(100))
					//设置加载过程中的图片
					.setLoadingDrawableId(R.drawable.logo)
					//设置加载失败后的图片
					.setFailureDrawableId(R.drawable.logo)
					.build();
		}
		return  imageOptions;
	}
}
