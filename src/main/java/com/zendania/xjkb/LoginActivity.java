/*
 * Signs a parent user in by posting the typed phone number, an MD5 hash of the password, the
 * device id and a force-login flag, then parsing the JSON reply into MessageCode. On success it
 * stores account fields in the "config" preferences and remembers the avatar URL under the phone
 * number. It then logs into EMClientOperation before opening HomeActivity. The Mydialogconnect
 * dialog created for each request is shared by the callbacks and dismissed on the paths that
 * report a server code or leave the screen. A reply code of 1003 offers a forced login that
 * resends the request with the login flag set to "1".
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MD5Utils;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.Mydialogconnect;

import library.EMChat.EMClientOperation;
import library.dialog.ProgressHUD;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {

    private EditText loginPassword;
    private EditText phoneNumber;
    private Button loginBTLogin;
    private SharedPreferences sp;
    private ProgressHUD hud;
    /**
     * Null until the first request is sent; onLogin replaces it on every attempt, and the reply
     * handlers dismiss whichever one is current.
     */
    private Mydialogconnect dialog;
    private int SYSTEMTYPE = 1;
    private Callback.Cancelable post;
    /**
     * Sent as the "login" form field. It starts as "0" and becomes "1" once the user confirms a
     * forced login, then stays "1" for later attempts in this activity instance.
     */
    private String LOGIN = "0";
    private ImageView iv_userpic;
    private String headpic = "";
    private Button bt_sure;
    private Button bt_cancal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This file holds the last phone number, one avatar URL per phone number, and the account
        // fields written after a successful reply.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        initUI();
        initData();
    }

    private void initUI() {
        iv_userpic = (ImageView) findViewById(R.id.iv_userpic);

        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        //修改输入框的左图标
        Drawable usernameDrawable = getResources().getDrawable(R.drawable.username);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
        // here that is a 25 dp square converted to pixels.
        usernameDrawable.setBounds(0, 0, UIUtils.dip2px(25), UIUtils.dip2px(25));
        phoneNumber.setCompoundDrawables(usernameDrawable, null, null, null);

        loginPassword = (EditText) findViewById(R.id.loginPassword);
        //修改输入框的左图标
        Drawable passworldDrawable = getResources().getDrawable(R.drawable.passworld);
        passworldDrawable.setBounds(0, 0, UIUtils.dip2px(25), UIUtils.dip2px(25));
        loginPassword.setCompoundDrawables(passworldDrawable, null, null, null);

        loginBTLogin = (Button) findViewById(R.id.loginBTLogin);
    }

    private void initData() {
        // 获取到上次登录的时候存入的账号（密码不存入，读到的是空）
        String phoneNum = sp.getString("phone", "");
        String loginPsw = sp.getString("password", "");
        // The avatar URL is stored with the phone number itself as the key, so the remembered
        // number leads straight to its picture.
        String urlpic = sp.getString(phoneNum, "");
        phoneNumber.setText(phoneNum);
        loginPassword.setText(loginPsw);

        if (!urlpic.equals("")) {
            x.image().bind(iv_userpic, urlpic, ObjectUtils.getImageOptions());
        }

        // 对手机号输入框添加文字改变内容监听
        phoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 根据文字去sp中查询保存的url
                String pic = sp.getString(s.toString(), "");

                if (!pic.equals("")) {
                    x.image().bind(iv_userpic, pic, ObjectUtils.getImageOptions());
                } else {
                    iv_userpic.setImageResource(R.drawable.logo);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loginBTLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });
    }


    public void onLogin() {
        TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = TelephonyMgr.getDeviceId();
        String phoneNum = phoneNumber.getText().toString().trim();
        String loginPsw = loginPassword.getText().toString().trim();
        // Only the hash of the trimmed password leaves the device; the plain text is used just for
        // the emptiness check below.
        String loginEncodePsw = MD5Utils.encode(loginPsw);
        // The phone number is saved before validation, so even an empty entry replaces the
        // remembered one, and any stored password is dropped on every attempt.
        sp.edit().putString("phone", phoneNum).commit();
        sp.edit().remove("password").commit();

        // 验证用户手机号和密码的合法性
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(loginPsw)) {
            MyToast.toast("用户名或者密码不能为空");

        } else {

            RequestParams params = new RequestParams("http://api.school-reading.example:8090/api/login_parent.do?systemtype=1");
            params.addBodyParameter("loginname", phoneNum);
            params.addBodyParameter("loginpwd", loginEncodePsw);
            params.addBodyParameter("deviceid", deviceid);
            params.addBodyParameter("login", LOGIN);


            // post returns a cancelable handle at once, and the callbacks below run later when the
            // request settles.
            post = x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("login", ex.toString());
                    // Hands the error text and the current progress dialog to
                    // UIUtils.loadonFailure.
                    UIUtils.loadonFailure(ex.toString(), dialog);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    // 响应中含有会话和环信密码，不写入日志
                    Log.e("login", "login response received");
                    MessageCode jsonresult = solverJson(result);
                    // Account fields are stored only when data has entries. openHomeActivity is
                    // still called either way, so replies carrying codes 2, 3 or 1003 with empty
                    // data still reach their handling.
                    if (jsonresult.data.size() != 0) {

                        // 保存里边的数据
                        MessageCode.Message data = jsonresult.data.get(0);
                        sp.edit().putString("userid", data.userid).commit();
                        sp.edit().putString("nickname", data.nickname).commit();
                        sp.edit().putString("sessionid", data.sessionid).commit();
                        sp.edit().putString("schoolid", data.schoolid).commit();

                        sp.edit().putString("isopen", data.isopen).commit();
                        sp.edit().putString("borrowbooknum", data.borrowbooknum).commit();

                        headpic = jsonresult.data.get(0).headpic;
                        // 存储手机号和头像的url的关系
                        sp.edit().putString(phoneNum, headpic).commit();

                    }

                    openHomeActivity(jsonresult);


                }
            });

            if (post != null) {

                // The dialog is given the request handle so it is tied to this particular request
                // while it is showing.
                dialog = new Mydialogconnect(LoginActivity.this, post);
                dialog.show();

            }


        }
    }

    public void openHomeActivity(MessageCode jsonresult) {
        int intCode = jsonresult.code;
        // The branch taken depends on the server code: 1 goes on to the chat login, 2 or 3 shows
        // the server message, and 1003 asks whether to force the login.
        if (intCode == 1) {
            String userid = jsonresult.data.get(0).userid;
            String huanxinPassword = jsonresult.data.get(0).huanxinpwd;

            // The keys combine a prefix with the user id; for example, user id 42 is stored under
            // "hxid42" and "hxpw42". They are written before the emptiness check below.
            cacheSp.edit().putString("hxid" + userid, userid).commit();
            cacheSp.edit().putString("hxpw" + userid, huanxinPassword).commit();
            if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(huanxinPassword)) {

                Log.e("hxmi", "环信账号" + userid);
                MyToast.toast("xh账号或者密码错误");
                return;
            }
            Log.e("hxmi", "环信账号" + userid);
            LoginFromEM(userid, huanxinPassword);
        } else if (intCode == 3 || intCode == 2) {

            MyToast.toast(jsonresult.msg);
            dialog.dismiss();
        } else if (intCode == 1003) {
            dialog.dismiss();
            final Dialog forceLoginDialog = new Dialog(LoginActivity.this, R.style.dialog_white);

            View inflate = View.inflate(LoginActivity.this, R.layout.add_equepment_dialog, null);

            forceLoginDialog.setContentView(inflate);

            TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);

            tv_content.setText(jsonresult.msg + ",是否强制登录");

            Button bt_sure = (Button) inflate.findViewById(R.id.bt_sure);
            Button bt_cancal = (Button) inflate.findViewById(R.id.bt_cancal);

            bt_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag has to change before onLogin runs, so the resent request carries
                    // login=1. onLogin also creates and shows a new progress dialog.
                    LOGIN = "1";
                    onLogin();

                    forceLoginDialog.dismiss();
                }
            });

            bt_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    forceLoginDialog.dismiss();
                }
            });


            forceLoginDialog.show();

        }

    }

    private void LoginFromEM(String userid, String huanxinPassword) {
        // Both outcomes mark the user as logged in and open HomeActivity. Only the "hxloginresult"
        // extra differs, which tells the home screen whether the chat login worked. finish removes
        // this screen from the back stack.
        EMClientOperation.getInstance(UIUtils.getContext()).login(userid, huanxinPassword, new EMClientOperation.WSHInterFace() {

            @Override
            public void onSuccess() {
                sp.edit().putBoolean("islogin", true).commit();
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                intent.putExtra("hxloginresult", true);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.e("hxloginresult", code + message);
                sp.edit().putBoolean("islogin", true).commit();
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                intent.putExtra("hxloginresult", false);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
    }

    //解析数据
    public MessageCode solverJson(String json) {
        // Uses the shared Gson instance from SimpleUtils, so MessageCode is mapped with whatever
        // settings that instance carries.
        Gson gson = SimpleUtils.getgson();

        //将要解析的json数据和bean类类型传递过去
        return gson.fromJson(json, MessageCode.class);
    }

    public void onRegisterClick(View v) {
        //开启注册页面
        Intent intent = new Intent(this, RegisterActivity.class);


        startActivity(intent);
        // overridePendingTransition must come right after startActivity to apply to that
        // transition; the new screen slides in over this one.
        overridePendingTransition(R.anim.animation_into, R.anim.animation_budong);
    }

    public void findPsw(View view) {
        startActivity(new Intent(this, FindPSW.class));
        overridePendingTransition(R.anim.animation_into, R.anim.animation_budong);
    }


}
