/*
 * Lets the user set a new password for a phone number after code verification; the number and code
 * arrive as the phoneNumber and message_code intent extras. onComplete checks the two entries,
 * MD5-encodes both and hands them to CommitAllMessage. That method posts them, with the phone and
 * code, to passwordreset.do while a loading dialog is shown. A result of 1 in the first data entry
 * shows a success toast and calls killAllActivity 500 ms later; 0 and 2 show the server's message.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MD5Utils;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ResetPSW extends BaseActivity {

    private ImageView ivBack;
    private EditText etNewPassord;
    private EditText etConfirmPassword;
    private String userConfirmCode;
    private String phone;
    private ImageView rigthButton6;
    private ImageView rightButton4;
    private ImageView rightButton5;
    private MyRelativelayout mrl_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpsw3);
        initView();
    }

    private void initView() {
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        mrl_layout.finish(this);
        mrl_layout.setText("找回密码");
        // Read once here and sent unchanged with the reset request.
        phone = getIntent().getStringExtra("phoneNumber");
        userConfirmCode = getIntent().getStringExtra("message_code");
        TextView tvAcountPhone = (TextView) findViewById(R.id.tv_acountPhone);
        tvAcountPhone.setText(phone);
        this.etNewPassord = (EditText) findViewById(R.id.et_newPassword);
        this.etConfirmPassword = (EditText) findViewById(R.id.et_confirmPassword);
    }

    public void onComplete(View view) {
        String newPassword = etNewPassord.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();
        // Six or more non-whitespace characters; the input is already trimmed, so "abc 123" fails
        // on the inner space and "abc12" fails on length.
        String PswRule = "\\S{6,}";
        if (!TextUtils.isEmpty(newPassword)) {
            if (newPassword.matches(PswRule)) {
                // The plain texts are compared before encoding, so both encoded values come from
                // identical input.
                if (confirmPassword.equals(newPassword)) {
                    view.invalidate();
                    String newPasswordEncode = MD5Utils.encode(newPassword);
                    String confirmPasswordEncode = MD5Utils.encode(confirmPassword);
                    CommitAllMessage(newPasswordEncode, confirmPasswordEncode, userConfirmCode, phone, view);
                } else {
                    MyToast.toast("两次输入的密码不一致");
                }
            } else {
                MyToast.toast("新密码必须6位以上");
            }
        } else {
            MyToast.toast("新密码不能为空");
        }
    }

    public void showDialog(String dialoginfo) {
        // Assigns the dialog field used by CommitAllMessage's callbacks; each call replaces it
        // with a new dialog that outside taps cannot close.
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.loading_dialog, null);
        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
        tv_dialoginfo.setText(dialoginfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    private void CommitAllMessage(String newPsd, String confirmPsd, String userCode, String phone, final View view) {
        showDialog("正在验证，请稍等");
        RequestParams params = new RequestParams(
                "http://api.service.example:8090/api/passwordreset.do?systemtype=1");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("message_code", userCode);
        params.addBodyParameter("newpwd_one", newPsd);
        params.addBodyParameter("newpwd_two", confirmPsd);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIUtils.loadonFailure(ex.toString(), dialog);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String json) {
                MessageCode messageCode = solverJson(json);
                // Only the first data entry is read: 1 means success, 0 and 2 show that entry's
                // message, and other values show nothing before the dialog closes.
                int result = messageCode.data.get(0).result;
                if (result == 1) {
                    MyToast.toast("密码重置成功");
                    startLoginActivity();
                } else if (result == 0) {
                    MyToast.toast(messageCode.data.get(0).msg);
                } else if (result == 2) {
                    MyToast.toast(messageCode.data.get(0).msg);
                }
                dialog.dismiss();
            }
        });
    }

    public void startLoginActivity() {
        // 稍后关闭所有Activity
        UIUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                killAllActivity();
            }
        }, 500);


    }

    public MessageCode solverJson(String json) {
        // Uses the shared Gson from SimpleUtils; the lookup below indexes the first entry of data,
        // so an empty data list throws here.
        Gson gson = SimpleUtils.getgson();
        MessageCode messageCode = gson.fromJson(json, MessageCode.class);
        int result = messageCode.data.get(0).result;
        return messageCode;

    }
}
