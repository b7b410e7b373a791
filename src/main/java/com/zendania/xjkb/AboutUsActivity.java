/*
 * Shows the about screen. initView reads the app's version name from the package manager, finds
 * the views and hands the activity to the title bar's finish method. initData then puts the
 * version into the logo caption and attaches the click listener. Taps on either row open
 * WebViewActivity.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRelativelayout;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RelativeLayout rl_service, rl_guanwang;
    private MyRelativelayout mrl_layout;
    private TextView tv_logo_name;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // initView must run first, because initData uses rl_service, tv_logo_name and versionName,
        // which initView assigns.
        initView();
        initData();
    }

    private void initView() {
        PackageManager packageManager = getPackageManager();
        // Looks up this app's own package with flags 0. Any exception is printed and leaves
        // versionName null.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_logo_name = (TextView) findViewById(R.id.tv_logo_name);
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        mrl_layout.setText("关于我们");
        mrl_layout.finish(this);
        rl_service = (RelativeLayout) findViewById(R.id.rl_service);
        rl_guanwang = (RelativeLayout) findViewById(R.id.rl_guanwang);
    }

    private void initData() {
        rl_service.setOnClickListener(this);
        // A version name of 1.2 gives "星际酷宝  1.2 版". If the lookup failed, string concatenation
        // shows "null" in its place.
        tv_logo_name.setText("星际酷宝  " + versionName + " 版");
    }

    /**
     * 设置为活动的事件监听
     */
    @Override
    public void onClick(View v) {
        // Both rows open WebViewActivity with no extras. rl_service gets this listener in initData,
        // rl_guanwang through its layout's onClick.
        switch (v.getId()) {
            case R.id.rl_service: //服务条款
                startActivity(new Intent(UIUtils.getContext(),
                        WebViewActivity.class));
                break;

            case R.id.rl_guanwang://官方网站
                startActivity(new Intent(UIUtils.getContext(),
                        WebViewActivity.class));
                break;
        }
    }

}
