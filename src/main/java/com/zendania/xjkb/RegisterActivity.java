/*
 * Collects a phone number, a six-character SMS code and a password, requests the code from a
 * server, checks it, and on a match opens DetailInfoActivity with the three values. Tapping the
 * code label calls setNumberToSer, which validates the number against rule and posts it to
 * message_code.do. On a result of 1 it starts readMiao's 60-second countdown: a background thread
 * feeds the remaining seconds to handler, which relabels the view and makes it clickable again at
 * -1. The submit button validates all fields and posts the code to message_compare.do through
 * commitMessageCode. The number field is written by both paths, and the compare request sends the
 * value read last.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_yanzhengma;
    private EditText et_phonenumber, et_yzm, et_password;
    private Button bt_login_1;
    /**
     * Field values captured at submit time; number is also set when a code is requested, and
     * commitMessageCode reads number and password from here.
     */
    private String yzm, password, number;
    /**
     * Whole-string match of 11 digits: a 1, then 3, 5, 7 or 8, then nine more. "13812345678"
     * passes and "12812345678" fails.
     */
    private String rule = "[1][3578]\\d{9}";
    /**
     * Set by the one-argument showDialog, dismissed at the end of commitMessageCode's onSuccess,
     * and handed to UIUtils.loadonFailure on error.
     */
    public Dialog dialog;
    private MyRelativelayout mrl_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        initUI();
        initData();
    }

    private void initUI() {
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);

        tv_yanzhengma = (TextView) findViewById(R.id.tv_yanzhengma);
        bt_login_1 = (Button) findViewById(R.id.bt_login_1);
        bt_login_1.setOnClickListener(this);
        et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
        et_phonenumber.requestFocus();
        et_password = (EditText) findViewById(R.id.et_password);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_yzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once six characters are typed, focus moves on to the password field, matching
                // the code length checked on submit.
                if (s.length() == 6) {
                    et_yzm.clearFocus();
                    et_password.requestFocus();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        mrl_layout.finish(this);
        mrl_layout.setText("注册");
        // Wires the code label's click listener.
        bt_verification_click();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_login_1:

                yzm = et_yzm.getText().toString().trim();
                number = et_phonenumber.getText().toString().trim();
                password = et_password.getText().toString().trim();
                // This toast shows only when both fields are empty. A lone empty number fails the
                // rule check, and a lone empty code fails the length check below.
                if (TextUtils.isEmpty(yzm) && TextUtils.isEmpty(number)) {

                    MyToast.toast("用户名或者验证码为空！");

                } else {
                    if (number.matches(rule)) {
                        if (yzm.length() == 6) {
                            // Only a password of six or more characters sends the code for
                            // checking; the two branches below split the failure into empty and
                            // too short.
                            if ((!TextUtils.isEmpty(password)) && password.length() >= 6) {
                                commitMessageCode(yzm);
                            } else if (TextUtils.isEmpty(password)) {
                                MyToast
                                        .toast("密码不能为空！");
                            } else if (password.length() < 6) {
                                MyToast
                                        .toast("密码长度不能少于6位！");
                            }
                        } else {
                            MyToast
                                    .toast("验证码错误！");
                        }
                    } else {
                        MyToast.toast("手机号格式不对！");
                    }

                }

                break;
        }
    }

    public void showDialog(String dialoginfo) {
        // Each call builds a new dialog and replaces the field; taps outside it do not close it.
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.loading_dialog, null);
        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
        tv_dialoginfo.setText(dialoginfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    public void commitMessageCode(final String messagecode) {
        showDialog("正在验证，请稍等");
        RequestParams params = new RequestParams(
                "http://api.service.example:8090/api/message_compare.do?systemtype=1");
        // 添加post的请求参数
        params.addBodyParameter("phone", number);
        params.addBodyParameter("message_code", messagecode);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String json) {
                System.out.println(json);
                MessageCode messageCode = solverJson(json);
                // Only the first entry of data decides the outcome: 1 opens the next screen, 0, 2
                // and 3 toast that entry's msg, and any other value shows nothing before the
                // dialog closes.
                int result = messageCode.data.get(0).result;
                et_yzm.getText().toString();
                if (result == 1) {
                    // Carries the number, password and verified code on to DetailInfoActivity.
                    Intent intent = new Intent(UIUtils.getContext(),
                            DetailInfoActivity.class);
                    intent.putExtra("number", number);
                    intent.putExtra("password", password);
                    intent.putExtra("message_code", messagecode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_into,
                            R.anim.animation_out);
                } else if (result == 0) {
                    MyToast.toast(messageCode.data.get(0).msg);
                } else if (result == 2) {
                    MyToast.toast(
                            messageCode.data.get(0).msg);
                } else if (result == 3) {
                    MyToast
                            .toast(messageCode.data.get(0).msg);
                }

                dialog.dismiss();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIUtils.loadonFailure(ex.toString(), dialog);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

        });
    }

    /**
     * Created with the activity, so it handles messages on the thread that built the activity;
     * msg.what carries the seconds left.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int time = msg.what;
            tv_yanzhengma.setText("剩余(" + time + ")秒");
            tv_yanzhengma.setTextColor(Color.BLACK);
            // -1 is the end signal: the label returns to its request text, colour and background
            // and becomes clickable again.
            if (time == -1) {
                tv_yanzhengma.setBackgroundResource(R.drawable.yzm);
                tv_yanzhengma.setText("获取验证码");
                tv_yanzhengma.setTextColor(Color.parseColor("#32c3ff"));
                tv_yanzhengma.setClickable(true);
            }
        }

        ;
    };

    public MessageCode solverJson(String json) {
        Gson gson = SimpleUtils.getgson();
        return gson.fromJson(json, MessageCode.class);
    }

    public void bt_verification_click() {
        tv_yanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取验证码并进行倒计时
                setNumberToSer();
            }
        });
    }

    /**
     * Empty and malformed numbers each stop here with their own toast; only a valid number sends a
     * request.
     */
    public synchronized void setNumberToSer() {
        number = et_phonenumber.getText().toString().trim();
        if (!TextUtils.isEmpty(number)) {
            if (number.matches(rule)) {
                // This dialog is local and is dismissed in both onSuccess and onError.
                final Dialog dialog = showDialog(this, "正在获取验证码");
                et_yzm.requestFocus();

                RequestParams params = new RequestParams(
                        "http://api.service.example:8090/api/message_code.do?systemtype=1");

                // 添加post的请求参数
                params.addBodyParameter("phone", number);

                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dialog.dismiss();
                        UIUtils.loadonFailure(ex.toString(), null);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onSuccess(String json) {
                        dialog.dismiss();
                        System.out.println(json);

                        Gson gson = new Gson();
                        MessageCode messagecode = gson.fromJson(json,
                                MessageCode.class);
                        // A result of 1 starts the countdown; any other result shows the top-level
                        // msg rather than the entry's msg.
                        if (messagecode.data.get(0).result == 1) {

                            readMiao();

                        } else {
                            MyToast.toast((messagecode.msg));
                        }

                    }
                });

            } else {
                MyToast.toast("你输入的不是手机号码！");
            }

        } else {
            MyToast.toast("手机号码不能为空！");
        }
    }

    public void readMiao() {
        tv_yanzhengma.setBackgroundResource(R.drawable.cansol);
        // Non-clickable during the countdown, so a new code cannot be requested until handler sees
        // -1.
        tv_yanzhengma.setClickable(false);
        // 60秒倒计时，每秒通知一次handler
        new Thread() {
            public void run() {
                // Sends 60, 59 and so on down to 0, one second apart. After sending 0, time drops
                // to -1, the thread sleeps once more and then sends -1, and the next check ends
                // the loop.
                int time = 60;
                while (true) {
                    if (time >= 0) {
                        Message message = Message.obtain();
                        message.what = time;
                        handler.sendMessage(message);
                        time--;
                        SystemClock.sleep(1000);
                        if (time == -1) {
                            handler.sendEmptyMessage(time);
                        }
                    } else {
                        break;
                    }
                }
            }

            ;
        }.start();
    }

}
