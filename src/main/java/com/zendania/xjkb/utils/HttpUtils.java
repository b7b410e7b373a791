/*
 * Sends form POST requests through xUtils to a fixed server base address, and builds one shared
 * ImageOptions for thumbnail images. post appends the relative path to the base and copies every
 * map entry into the request body, then hands the result to the given callback.
 */
package com.zendania.xjkb.utils;

import com.zendania.xjkb.R;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HttpUtils {
	public static ImageOptions imageOptions;


	public static void post(Map<String, String> map, String url, Callback.CommonCallback<String> callback) {
		// The base ends with a slash, so url is a relative path; for example "login" is appended
		// straight after it.
		RequestParams params = new RequestParams("http://api.app.example:8090/"+url);//请求的url
		// Each map entry becomes one body parameter; an empty map sends a request with no
		// parameters.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(),entry.getValue());
		}

		// The request runs asynchronously and its outcome arrives only through callback.
		x.http().post(params, callback);
	}

	/**
	 *
	 * @return ImageOptions
	 */
	public static ImageOptions getImageOptions(){
		if(imageOptions == null){
			// Built on the first call and kept in the public static field; the 100 by 130 dp size
			// and 5 dp radius are converted to pixels once at that time.
			imageOptions =  new ImageOptions.Builder()
					//设置图片尺寸
					.setSize(UIUtils.dip2px(100), UIUtils.dip2px(130))
					//设置圆角弧度
					.setRadius(UIUtils.dip2px(5))
					//设置加载过程中的图片
					.setLoadingDrawableId(R.drawable.nomer)
					//设置加载失败后的图片
					.setFailureDrawableId(R.drawable.nomer)
					//设置使用缓存
					.setUseMemCache(true)
					//设置支持gif
					.setIgnoreGif(false)
					//不显示圆形图片
					.setCircular(false)
					//设置显示方形图片
					.setSquare(true)
					.build();
		}
		return  imageOptions;
	}
}
