/*
 * Screen for the do-not-disturb setting. It shows a toggle whose state is read from and saved to
 * the boolean "no_disturb" through ShareedPreferencesUtils, and opens AddTimeFrameActivity to add
 * a time period.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.view.ItemSettingView;

/**
 * 
 * 功能：免打扰时段设置
 * 
 */
public class NoDisturbActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivBack;
	private ItemSettingView noDisturb;
	private Button addTimeFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_disturb);
		initView();
	}
	private void initView(){
		ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText("免打扰设置");
        ivBack.setOnClickListener(this);
        noDisturb = (ItemSettingView)findViewById(R.id.item_setting_nodisturb);
        noDisturb.setOnClickListener(this);
        addTimeFrame = (Button)findViewById(R.id.btn_add_timeframe);
        addTimeFrame.setOnClickListener(this);
        
        //读取免打扰的配置
        if(ShareedPreferencesUtils.getBoolean(this, "no_disturb")){
        	noDisturb.setToggle(true);
        }else{
        	noDisturb.setToggle(false);
        }
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.item_setting_nodisturb:
			// The toggle flips first and its new state is saved next, so the stored value always
			// matches what is on screen.
			noDisturb.toggle();
			//保存免打扰的配置
			ShareedPreferencesUtils.setBoolean(this, "no_disturb", noDisturb.isToggle());
			break;
		case R.id.btn_add_timeframe:
			// This only opens the add screen; nothing here re-reads settings when it returns.
			startActivity(new Intent(this,AddTimeFrameActivity.class));
			break;
		}
	}
}
