/*
 * Reads a cached string that is stored under its key inside a preferences file also named by that
 * key.
 */
package com.zendania.xjkb.utils;

import android.app.Activity;
import android.content.SharedPreferences;

public class LoadDataCache {
    private Activity mactivity;
    private SharedPreferences sp;

    public LoadDataCache(Activity mactivity){
        this.mactivity=mactivity;
    }

    /**
     * Returns an empty string when nothing is cached and writes that empty value back, so the key
     * exists after the first read.
     */
    public String getData(String key){
        // Looked up again on every call, since each key has its own file.
        sp = ShareedPreferencesUtils.getCacheSp(key);//以key作为缓存文件名
        String returnData = sp.getString(key, "");//根据文件名获取缓存的数据
        if (returnData.equals("") && returnData != null) {//没有缓存时写入空值
            sp.edit().putString(key, returnData).commit();
        }
        return returnData;
    }


}
