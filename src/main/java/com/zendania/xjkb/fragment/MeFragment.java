/*
 * Builds the account screen: a list of rows that each open another screen, plus a logout row. On
 * creation it reads the user id and session id from shared preferences, inflates the layout once
 * and posts the session id to the server, caching the raw reply when the server answers with code
 * 1. Logout runs in a fixed order: a server request, then the local "islogin" flag is cleared,
 * then the chat client is logged out, and only after that the login screen is opened and the host
 * activity finished. A broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zendania.xjkb.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zendania.xjkb.AddressManegeActivity;
import com.zendania.xjkb.DeviceConnectActivity;
import com.zendania.xjkb.DeviceManagerActivity;
import com.zendania.xjkb.HomeActivity;
import com.zendania.xjkb.LoginActivity;
import com.zendania.xjkb.MachinesActivity;
import com.zendania.xjkb.MineSettingActivity;
import com.zendania.xjkb.NChildinfosActivity;
import com.zendania.xjkb.NParentsInfosActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.UpdateVersionActivity;
import com.zendania.xjkb.WebViewActivity;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.Mydialogconnect;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The whole layout, inflated once in onCreate and handed back by every onCreateView call, so
     * the same view object outlives the fragment's view recreation.
     */
    private View view;
    private RelativeLayout rltParentInfo;
    private RelativeLayout rltChildrenInfo;
    private RelativeLayout deviceManager;
    private RelativeLayout deviceConnect;
    private RelativeLayout mineSetting;
    private Dialog dialog;
    private RelativeLayout rlt_exit;
    private String result;
    private String chillsinfo;
    private String listequepment;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
     * unregister call throws.
     */
    private TowReceivier receiver2;
    private RelativeLayout rlt_machine_info;
    private TextView tv_parentnum;
    private String sessionid;
    private SharedPreferences sp;
    private String userid;
    private MessageCode messagecode;
    private String json;
    /**
     * Progress dialog for logout, built on the first exitlogin call around that call's cancelable
     * request and reused by later calls.
     */
    private Mydialogconnect dialo;
    private TextView tv_childname;
    private RelativeLayout rl_updataversion;
    private RelativeLayout rl_doctor;
    /**
     * Sent as the "URL" extra to the web view screen when the doctor row is clicked.
     */
    private final  String doctorUrl = "http://xjkb.quan.familydoctor.com.cn/";
    private SharedPreferences cacheSp;
    private TextView tv_nick;
    private ImageView iv_head;
    private ImageView iv_child_head;
    private int requestCount=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = ShareedPreferencesUtils.getSp();
        userid = sp.getString("userid", "");
        sessionid = sp.getString("sessionid", "");
        cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
        receiver2 = new TowReceivier();
        getActivity().registerReceiver(receiver2, new IntentFilter("com.zendania.xjkb.BindEquepmetReceiver"));
        // Inflated here instead of in onCreateView so that initUI and the request below can use
        // the views before any container exists.
        view = View.inflate(getActivity(), R.layout.fragment_mine, null);
        tv_childname = (TextView) view.findViewById(R.id.tv_childname);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_child_head = (ImageView) view.findViewById(R.id.iv_child_head);
        initUI();
        // Runs once per fragment creation, not on each resume, so the cached "identity" value is
        // refreshed only when the fragment is recreated.
        getDataFromServer();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the same view is returned every time, it may still be attached to an earlier
        // container, and adding a view that already has a parent throws IllegalStateException.
        // Note that removeAllViews clears every child of that parent, not only this view.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViews();
        }
        return view;
    }

    /**
     * Every clickable row is routed to this fragment's onClick; the device manager and setting
     * rows are bound straight from the layout without keeping a field.
     */
    private void initUI() {
        rltParentInfo = (RelativeLayout) view.findViewById(R.id.rlt_parent_info);
        rltChildrenInfo = (RelativeLayout) view.findViewById(R.id.rlt_children_info);
        deviceConnect = (RelativeLayout) view.findViewById(R.id.rlt_device_connect);
        rl_updataversion = (RelativeLayout) view.findViewById(R.id.rl_updataversion);
        RelativeLayout rl_edaddress = (RelativeLayout) view.findViewById(R.id.rl_address_edit);
        rlt_exit = (RelativeLayout) view.findViewById(R.id.rlt_exit);
        rlt_machine_info = (RelativeLayout) view.findViewById(R.id.rlt_machine_info);
        rl_doctor = (RelativeLayout) view.findViewById(R.id.rl_doctor);
        /**监听点击事件*/
        rltParentInfo.setOnClickListener(this);
        rlt_machine_info.setOnClickListener(this);
        rltChildrenInfo.setOnClickListener(this);
        deviceConnect.setOnClickListener(this);
        rl_updataversion.setOnClickListener(this);
        rl_edaddress.setOnClickListener(this);
        rlt_exit.setOnClickListener(this);
        rl_doctor.setOnClickListener(this);
        view.findViewById(R.id.rlt_device_manager).setOnClickListener(this);
        view.findViewById(R.id.rlt_mine_setting).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the session id as a body parameter; the reply is parsed into a MessageCode and passed
     * to HttpCodeSolver.helper, and the raw JSON is stored under "identity" only when code is 1,
     * so any other code leaves the earlier cached value in place.
     */
    public void getDataFromServer() {
        RequestParams params = new RequestParams("http://api.xjkb.example:8090/api/parent_listrelate.do?systemtype=1");
        params.addBodyParameter("sessionid", sessionid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.println(result);
                MessageCode messagecode = SolverJson.solverJson(result);
                HttpCodeSolver.helper(getActivity(),messagecode);
                if (messagecode.code == 1) {
                    sp.edit().putString("identity", result).commit();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // No progress dialog is shown for this request, so null is passed as the dialog.
                UIUtils.loadonFailure(ex.toString(),null);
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
     * Dispatches on the clicked view's id; each case opens one screen through
     * UIUtils.startActivity, and ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rlt_parent_info:
                intent = new Intent(getActivity(), NParentsInfosActivity.class);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rlt_children_info:
                intent = new Intent(getActivity(), NChildinfosActivity.class);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rlt_device_connect://设备连接
                intent = new Intent(getActivity(), DeviceConnectActivity.class);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rlt_machine_info:
                // The machine screen and the address screen both receive the extra "type" = 1.
                intent = new Intent(getActivity(), MachinesActivity.class).putExtra("type", 1);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rlt_device_manager://设备管理
                intent = new Intent(getActivity(), DeviceManagerActivity.class);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rl_address_edit://管理地址
                intent = new Intent(getActivity(), AddressManegeActivity.class);
                intent.putExtra("type", 1);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rl_updataversion://检查更新
                intent = new Intent(getActivity(), UpdateVersionActivity.class);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rl_doctor://医生
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("URL",doctorUrl);
                UIUtils.startActivity(getActivity(),intent);
                break;
            case R.id.rlt_mine_setting://设置
                intent = new Intent(getActivity(), MineSettingActivity.class);
                UIUtils.startActivity(getActivity(), intent);
                break;
            case R.id.rlt_exit:
                exitlogin();
                break;
        }
    }

    /**
     * Keeps a single Dialog instance, built with the context from the first call; each call
     * inflates fresh content, sets the given text and replaces the dialog's content view before
     * showing it.
     */
    public void showDialog(Context context, String dialoginfo) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
        }
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
        tv_dialoginfo.setText(dialoginfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver2);
    }

    class TowReceivier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * 退出登录
     */
    public void exitlogin() {
        // getDeviceId needs the READ_PHONE_STATE permission; the id is sent with the user id and
        // session id so the server can end this device's login.
        TelephonyManager TelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        final String deviceid = TelephonyMgr.getDeviceId();
        String url = "http://api.xjkb.example:8090/api/loginout_parent.do?systemtype=1";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("deviceid", deviceid);
        params.addBodyParameter("sessionid", sessionid);
        // post returns at once and the callbacks run later, so the dialog shown at the end of this
        // method is already up before any callback dismisses it.
        Callback.Cancelable post = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The flag is cleared before the chat logout, so it stays false even when the chat
                // logout fails.
                sp.edit().putBoolean("islogin", false).commit();
                EMClient.getInstance().logout(true, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // Navigation waits 500 ms on the UI handler, then dismisses the dialog,
                        // opens the login screen and finishes the host.
                        UIUtils.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialo.dismiss();
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                // Assumes the host is HomeActivity; any other host makes this cast
                                // throw ClassCastException.
                                HomeActivity h = ((HomeActivity) getActivity());
                                if (h.hxloginresult == false) {
                                }
                                // Finishing the host after starting the login screen keeps Back
                                // from returning to the logged-out home screen.
                                h.finish();
                            }
                        }, 500);
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // On a chat logout failure the dialog is closed and an error toast is
                        // shown, and the user stays on this screen.
                        dialo.dismiss();
                        MyToast.toast("环信服务器退出异常!");
                    }
                });

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is passed on so the failure helper can deal with it together with the
                // error text.
                UIUtils.loadonFailure(ex.toString(), dialo);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        // Only the first call builds the dialog around its cancelable; later calls just reset the
        // label and show it again.
        if (post != null) {
            if (dialo == null) {
                dialo = new Mydialogconnect(getActivity(), post);
            }
            dialo.getTextView().setText("正在退出");
            dialo.show();
        }
    }
}
