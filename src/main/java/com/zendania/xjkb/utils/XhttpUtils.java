/*
 * Provides shared image-loading options and a POST helper built on xUtils. postHttp reads the
 * saved session from the "config" preferences and sends it with every request.
 */
package com.zendania.xjkb.utils;

import android.content.SharedPreferences;

import com.zendania.xjkb.R;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class XhttpUtils {
    private static ImageOptions options;
    /**
     * Built once and reused: a 120dp square with a 5dp corner radius and the memory cache on,
     * using one placeholder for both loading and failure.
     */
    public static ImageOptions getOption(){
        if(options == null){
            options = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                    .setRadius(DensityUtil.dip2px(5))
                    .setLoadingDrawableId(R.drawable.app_default_icom)
                    .setFailureDrawableId(R.drawable.app_default_icom)
                    .setUseMemCache(true)
                    .setIgnoreGif(false)
                    .setCircular(false)
                    .setSquare(true)
                    .build();
        }
        return options;
    }

    public static void postHttp(String path,Map<String,String> map, Callback.CommonCallback<String> callback){
        SharedPreferences sp = ShareedPreferencesUtils.getSp();
        // Missing session values are sent as empty strings, not left out.
        String sessionid = sp.getString("sessionid","");
        String userid = sp.getString("userid","");
        RequestParams params = new RequestParams(URL.URL+path);
        params.addBodyParameter("sessionid",sessionid);
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("systemtype","1");
        // map must not be null; pass an empty map when there are no extra fields. Caller fields
        // are added after the three fixed ones.
        for (Map.Entry<String,String> entry : map.entrySet()){
            params.addBodyParameter(entry.getKey(),entry.getValue());
        }
        // Runs asynchronously; the result comes back through callback, not as a return value.
        x.http().post(params,callback);
    }
}
