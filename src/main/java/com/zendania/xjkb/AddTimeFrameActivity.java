package com.zendania.xjkb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.xjkb.view.SelectTimeDialog;

/**
 * 添加时段
 */
public class AddTimeFrameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView selectTime, selectTime1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time_frame);
        initView();
    }

    private void initView() {
        //返回按钮
        ivBack = (ImageView) findViewById(R.id.iv_back);
        //标题内容
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("添加时段");
        ivBack.setOnClickListener(this);
        //选择时间 对话框
        selectTime = (TextView) findViewById(R.id.show_select_time);
        selectTime.setOnClickListener(this);
        //选择时间 对话框
        selectTime1 = (TextView) findViewById(R.id.show_select_time1);
        selectTime1.setOnClickListener(this);

    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.show_select_time: //显示选择时间弹窗
                showSelectTimeDialog(1);
                break;
            // Both time fields open the same dialog; its type tells which field gets the time.
            case R.id.show_select_time1: //显示选择时间弹窗
                showSelectTimeDialog(2);
                break;
        }
    }

    /**
     * 选择时间弹窗
     */
    private void showSelectTimeDialog(int setTimeType) {
        // The dialog opens at 12:30; the chosen time is toasted and written to the tapped field
        // (setTimeType 1 the start time, 2 the end time).
        new SelectTimeDialog(this, new SelectTimeDialog.OnClickListener() {
            @Override
            public boolean onSure(int hour, int minute, int setTimeType) {
                // %02d pads each part to two digits, e.g. hour 9, minute 5 gives "09:05".
                String result = String.format("%02d:%02d", hour, minute);
                Toast.makeText(AddTimeFrameActivity.this, result, Toast.LENGTH_LONG).show();
                (setTimeType == 1 ? selectTime : selectTime1).setText(result);
                return false;
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        }).show(12, 30, setTimeType);

    }
}
