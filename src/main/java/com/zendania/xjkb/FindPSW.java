/*
 * First step of password recovery. The user enters a phone number and asks for an SMS code, which
 * the server sends; on success a background thread counts the code button down from 60 through a
 * Handler. onNextStep then checks the phone and six-digit code formats and posts them for
 * comparison. When the server's result is 1, ResetPSW opens with the phone and code as extras.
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
import android.widget.ImageView;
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

public class FindPSW extends BaseActivity {
    private EditText etFindPhoneOrEmail, etConfirmCode;
    private MyRelativelayout mrl_layout;
    private Button btnNext;
    private ImageView rightButton1;
    private TextView tvObtainConfirmCode;
    public Dialog dialog;
    /**
     * Eleven digits: a 1, then 3, 5, 7 or 8, then nine more; 13812345678 matches, 12812345678 does
     * not.
     */
    private String phoneRule = "^[1][3578][0-9]{9}$";
    /**
     * String.matches needs the whole string to match, so this accepts exactly six digits and no
     * more.
     */
    private String codeRule = "\\d{6}";
    private String findPhoneOrEmail, userMessageCode;//手机号、code
    /**
     * Fixed value sent as the pdr parameter with each code request.
     */
    private String pdrString = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpsw1);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        mrl_layout.finish(this);
        mrl_layout.setText("找回密码");
        btnNext = (Button) findViewById(R.id.btn_next);
        etFindPhoneOrEmail = (EditText) findViewById(R.id.et_findPhoneOrEmail);
        etFindPhoneOrEmail.requestFocus();
        etConfirmCode = (EditText) findViewById(R.id.et_confirm_code);
        tvObtainConfirmCode = (TextView) findViewById(R.id.tv_obtain_confirmCode);
        etFindPhoneOrEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change that leaves exactly 11 characters, including a deletion
                // back to 11, and moves focus to the code field.
                if (s.length() == 11) {
                    etFindPhoneOrEmail.clearFocus();
                    etConfirmCode.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {

    }

    public void initListener() {
        tvObtainConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumberToSer();
            }
        });
    }

    /**
     * 功能描述: 手机号非空校验和格式校验，通过后请求服务器发送验证码
     */
    public synchronized void setNumberToSer() {
        findPhoneOrEmail = etFindPhoneOrEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(findPhoneOrEmail)) {
            if (findPhoneOrEmail.matches(phoneRule)) {
                RequestParams params=new RequestParams("http://api.appserver.example:8090/api/message_code.do?systemtype=1");
                params.addBodyParameter("phone",findPhoneOrEmail);
                params.addBodyParameter("pdr",pdrString);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson=new Gson();
                        MessageCode messagecode=gson.fromJson(result,MessageCode.class);
                        System.out.println(messagecode.toString());
                        // Only data[0].result equal to 1 starts the countdown; any other value
                        // shows the server's msg.
                        if (messagecode.data.get(0).result==1){
                            readMiao();
                        }else {
                            MyToast.toast(messagecode.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // No loading dialog is shown for the code request, so null is passed.
                        UIUtils.loadonFailure(ex.toString(), null);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                MyToast.toast("你输入的不是手机号码");
            }
        } else {
            MyToast.toast("手机号码不能为空");
        }
    }

    /**
     * 倒计时
     */
    public void readMiao() {
        tvObtainConfirmCode.setBackgroundResource(R.drawable.cansol);
        // Clicks stay off for the countdown; the Handler turns them back on when it gets -1.
        tvObtainConfirmCode.setClickable(false);
        new Thread() {
            public void run() {
                // Sends 61 messages, 60 down to 0, one second apart; -1 follows one second after
                // the 0, so the button is back after about 61 seconds.
                for (int i = 60; i >= 0; i--) {
                    Message message = Message.obtain();
                    message.what = i;
                    handler.sendMessage(message);
                    SystemClock.sleep(1000);
                    // 倒计时结束，通知恢复按钮
                    if (i == 0) {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }
        }.start();
    }

    /**
     * Created with no Looper argument while the activity is built, so handleMessage runs on the
     * main thread and may change the TextView.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int i = msg.what;
            // The countdown text is set for -1 too, then at once replaced by the reset text and
            // colours below.
            tvObtainConfirmCode.setText("剩余(" + i + ")秒");
            tvObtainConfirmCode.setTextColor(Color.BLACK);
            if (i == -1) {
                tvObtainConfirmCode.setBackgroundResource(R.drawable.yzm);
                tvObtainConfirmCode.setText("获取验证码");
                tvObtainConfirmCode.setTextColor(Color.parseColor("#32c3ff"));
                tvObtainConfirmCode.setClickable(true);
            }
        }
    };


    public void onNextStep(View view) {
        findPhoneOrEmail = etFindPhoneOrEmail.getText().toString().trim();
        userMessageCode = etConfirmCode.getText().toString().trim();
        // The empty toast appears only when both fields are empty; if just one is empty, the regex
        // checks below fail and show a format message instead.
        if (TextUtils.isEmpty(userMessageCode) && TextUtils.isEmpty(findPhoneOrEmail)) {
            MyToast.toast("手机号或者验证码为空");
        } else {
            if (findPhoneOrEmail.matches(phoneRule)) {
                if (userMessageCode.matches(codeRule)) {
                    commitMessageCode(userMessageCode);
                } else {
                    MyToast.toast("验证码格式错误");
                }
            } else {
                MyToast.toast("手机号格式不对");
            }
        }
    }

    /**
     * Replaces the public dialog field with a new loading dialog that a touch outside cannot
     * dismiss; commitMessageCode's callbacks close it.
     */
    public void showDialog(String dialoginfo) {

        dialog = new Dialog(this, R.style.dialog);

        View view = View.inflate(this, R.layout.loading_dialog, null);

        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);

        tv_dialoginfo.setText(dialoginfo);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(view);

        dialog.show();
    }

    public void commitMessageCode(String messagecode) {
        showDialog("正在验证，请稍等");
        RequestParams params=new RequestParams("http://api.appserver.example:8090/api/message_compare.do?");
        params.addBodyParameter("phone",findPhoneOrEmail);
        // Posts the userMessageCode field rather than the parameter; onNextStep passes that same
        // field, so both hold the same string.
        params.addBodyParameter("message_code",userMessageCode);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MessageCode messageCode = solverJson(result);
                int res = messageCode.data.get(0).result;
                System.out.println("找回密码："+result);
                // Result 1 opens ResetPSW with the phone and code; 0, 2 and 3 show the server
                // message; other values show nothing, but the dialog is dismissed in every case.
                if (res == 1) {
                    Intent intent = new Intent(UIUtils.getContext(), ResetPSW.class);
                    intent.putExtra("phoneNumber", findPhoneOrEmail);
                    intent.putExtra("message_code", userMessageCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_into, R.anim.animation_budong);

                } else if (res == 0) {
                    MyToast.toast(messageCode.data.get(0).msg);
                } else if (res == 2){
                    MyToast.toast(messageCode.data.get(0).msg);
                }else if (res == 3){
                    MyToast.toast(messageCode.data.get(0).msg);
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIUtils.loadonFailure(ex.toString(), dialog);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });




    }
    /**
     * Parses with the shared Gson from SimpleUtils and prints the result; reading data.get(0)
     * needs the response to hold at least one data entry.
     */
    public MessageCode solverJson(String json) {
        Gson gson = SimpleUtils.getgson();

        MessageCode messageCode = gson.fromJson(json, MessageCode.class);

        System.out.println(messageCode.toString());

        int result = messageCode.data.get(0).result;

        return messageCode;

    }
}
