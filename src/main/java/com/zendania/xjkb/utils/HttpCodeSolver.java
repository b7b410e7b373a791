/*
 * Turns the numeric code of a parsed server reply into a UI reaction and returns the code
 * unchanged. Code 1000 shows the message, opens login, sets "islogin" to false and closes
 * activities; 1003 opens login and closes activities; 4 and 1002 can show a dialog whose button
 * also finishes the activity; 0 and the listed 10xx codes only toast the message. Code 6 and any
 * unlisted code do nothing. The activity is held in a static field so the dialog's click handler
 * can finish it later.
 */
package com.zendania.xjkb.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.zendania.xjkb.BaseActivity;
import com.zendania.xjkb.HomeActivity;
import com.zendania.xjkb.LoginActivity;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.view.MyDialog;

public class HttpCodeSolver {
    /**
     * Overwritten on every call, so a dialog left open from an earlier call finishes whichever
     * activity was passed most recently.
     */
    private static Activity activity;


    /**
     *
     * @param mactivity 当前界面
     * @param solverJson 解析得到的实体类
     * @return 返回错误码
     */
    public static int helper(Activity mactivity,  MessageCode solverJson) {
        activity = mactivity;
        SharedPreferences sp = ShareedPreferencesUtils.getSp();//获取缓存实例
        // Expired session: the user is sent back to the login screen.
        if (solverJson.code == 1000) {
            MyToast.toast(solverJson.msg);
            //退出登录
            activity.startActivity(new Intent(activity, LoginActivity.class));
            // commit writes synchronously, so the flag is stored before the activities are closed
            // below.
            sp.edit().putBoolean("islogin", false).commit();
            //用户过期，直接退到登陆界面
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).killAllActivity();
            } else {
                ((BaseActivity) activity).killAllActivity();
            }
        }else if(solverJson.code == 0){
            MyToast.toast(solverJson.msg);
        }else if(solverJson.code == 4){
            // Only the first entry of data is read, and a dialog appears only when its result is
            // 0; the toast below runs for every code-4 reply either way.
            if(solverJson.data.size() != 0){//发现实体类集合有提示
                MessageCode.Message message =solverJson.data.get(0);//得到实体类集合里面的数据实体类
                if(message.result==0){
                    MyDialog dg1 = new MyDialog(mactivity, 6,null);
                    dg1.getTextView().setText(solverJson.data.get(0).msg);
                    dg1.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           dg1.dismiss();
                            activity.finish();
                        }
                    });
                    dg1.show();
                }
            }
            MyToast.toast(solverJson.msg);
        }else if(solverJson.code == 6){

        }else if(solverJson.code == 1002){

            if(solverJson.data.size() != 0){//发现实体类集合有提示
                MessageCode.Message message =solverJson.data.get(0);//得到实体类集合里面的数据实体类
                if(message.result==0){
                    MyDialog dg1 = new MyDialog(mactivity, 6,null);
                    // The dialog text puts the entry's msg, then " : " and a line break, then the
                    // reply's own msg.
                    dg1.getTextView().setText(solverJson.data.get(0).msg+" : \r\n"+solverJson.msg);
                    dg1.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dg1.dismiss();
                            activity.finish();
                        }
                    });
                    dg1.show();
                }
            }
        }else if(solverJson.code==1003){//跳转到登录界面
            // Unlike code 1000, this path leaves "islogin" untouched and calls the static
            // killAllActivity directly.
            mactivity.startActivity(new Intent(mactivity, LoginActivity.class));
            BaseActivity.killAllActivity();

        }else if(solverJson.code==1011){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1012){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1013){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1014){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1015){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1024){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1025){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1026){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1027){
            MyToast.toast(solverJson.msg);

        }else if(solverJson.code==1028){
            MyToast.toast(solverJson.msg);

        }
        // Returned whichever branch ran, so callers can add their own handling for the same code.
        return solverJson.code;
    }
}
