/*
 * Loads a remote image into an ImageView with Glide and picks the placeholder and error drawable
 * by type; types 1 to 4 each have their own default icon, and any other type loads nothing. The
 * second method binds the URL through xUtils instead.
 */
package com.zendania.xjkb.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendania.xjkb.R;

import org.xutils.x;

public class ImageLoadUtils {
	public static void loadImage(int type,Context ct,String url,ImageView iv){
		// The branches differ only in drawable: it shows while loading and stays on failure, and a
		// loaded image fades in over 1000 ms.
		if(type ==1){//加载第一个图标
			Glide.with(ct)
				 	.load(url)
					.error(R.drawable.app_default_icom)
				 	.placeholder(R.drawable.app_default_icom)
				 	.crossFade(1000)
					.into(iv);
		}else if(type ==2){//加载第二个图标
			Glide.with(ct)
				 	.load(url)
				    .error(R.drawable.app_default_icom2)
				 	.placeholder(R.drawable.app_default_icom2)
				 	.crossFade(1000)
					.into(iv);
		}else if(type==3){//加载第三个图标
			Glide.with(ct)
				 	.load(url)
				 	.error(R.drawable.app_default_ic)
				 	.placeholder(R.drawable.app_default_ic)
				 	.crossFade(1000)
					.into(iv);
		}else if(type==4){//加载第四个图标
			Glide.with(ct)
				 	.load(url)
					.error(R.drawable.app_default_icom4)
					.placeholder(R.drawable.app_default_icom4)
				 	.crossFade(1000)
					.into(iv);
		}
	}
	public static void loadImageByXutils(int type,Context ct,String url,ImageView iv){
		// Both type and ct are ignored here; xUtils loads with its default image options.
		x.image().bind(iv,url);//x utils加载图片
	}					
}
