/*
 * A screen where the user types a machine body code and confirms it. The trimmed input must be
 * non-empty and longer than 10 characters before BindEquepment is built with this activity and the
 * code. Otherwise a toast says the field is empty or the format is wrong.
 */
package com.zendania.xjkb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendania.xjkb.alipay.utils.BasePayResultActivity;
import com.zendania.xjkb.utils.BindEquepment;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.view.MyRelativelayout;

public class BinderBodyCodeActivity extends BasePayResultActivity{
    private MyRelativelayout mrl_layout;
    private Button btn_body_confirm;
    private EditText etBodyCode;
    private String bodyCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bodycode);
        initUI();
        initData();
    }

    private void initUI() {
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        mrl_layout.finish(this);
        mrl_layout.setText("机器码");
        btn_body_confirm = (Button) findViewById(R.id.btn_body_confirm);
        etBodyCode = (EditText) findViewById(R.id.et_body_code);
    }

    private void initData() {
        btn_body_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commitData();
                    }
                }
        );

    }


    public void commitData() {
        bodyCode = etBodyCode.getText().toString().trim();
        // Example: an 11-character code goes through, while a 10-character one gets the format
        // message; surrounding spaces are trimmed before the length check.
        if (!TextUtils.isEmpty(bodyCode) && bodyCode.length() > 10) {
            new BindEquepment(this, bodyCode);
        }else {
            if (TextUtils.isEmpty(bodyCode)){
                MyToast.toast("机身码不能为空");
            }else{
                MyToast.toast("机身码格式不正确");
            }
        }
    }

}
