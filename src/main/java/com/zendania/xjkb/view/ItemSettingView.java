/*
 * Provides a settings row with a title and an on/off image, configured from XML attributes. toggle
 * holds the state, and every change goes through setToggle so the image always matches it.
 */
package com.zendania.xjkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.R;

public class ItemSettingView extends RelativeLayout {

    private boolean toggle; //存在开关的状态

    private ImageView ivSetting; //声明图片对象

    public ItemSettingView(Context context) {
        super(context);
    }

    public ItemSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取自定义以及原生属性的的操作，attrs,对应在attrs.xml中的styleable
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingStyle);
        // Attributes are read by index in ItemSettingStyle order: 0 is the title and 1 is the
        // initial state, which defaults to on when absent.
        String title = (String) ta.getText(0);
        toggle = ta.getBoolean(1, true);


        //将自定义组合控件的布局文件添加到ItemSettingView中
        View.inflate(context, R.layout.view_item_setting, this);

        //获取布局文件中的相关组件
        TextView tvTitle = (TextView) findViewById(R.id.tv_setting_title);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);

        tvTitle.setText(title);

        // Recycle only after the last attribute read, because the TypedArray must not be used
        // afterwards.
        ta.recycle();

        setClickable(true);

        // Applies the initial state so the image matches toggle before the first draw.
        setChecked(toggle);
    }

    //设置开关的状态
    private void setChecked(boolean b) {
        if (b) {
            ivSetting.setImageResource(R.drawable.start_button); //开启
        } else {
            ivSetting.setImageResource(R.drawable.close_button); //关闭
        }
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
        setChecked(toggle);
    }

    public void toggle() {
        setToggle(!toggle);
    }
}
