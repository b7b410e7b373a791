/*
 * Binds a scanned device to the current parent account through a chain of asynchronous xUtils
 * posts, starting as soon as the object is constructed. The constructor reads the user id, session
 * id and phone from shared preferences, and every request sends the scanned string as deviceid.
 * connectServer's reply picks the next step from the first result code: bind directly, ask a
 * question and then bind, ask the main parent for approval, show a message, or broadcast and
 * close. Each callback closes its loading dialog, parses the reply with SolverJson and passes it
 * to HttpCodeSolver.helper, then shows a MyDialog whose buttons usually finish the host activity.
 * Successful binds send a broadcast with action "com.zendania.xjkb.BindEquepmetReceiver" carrying
 * a type and the scanned string, so other screens can react.
 */
package com.zendania.xjkb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.dtr.zxing.utils.CaptureActivityHandler;
import com.zendania.xjkb.MachinesActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.alipay.utils.BasePayResultActivity;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.view.MyDialog;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述 ：绑定一台机器
 */
public class BindEquepment {
    /**
     * The scanned result. It is sent as the deviceid parameter in every request except the child
     * list and machine list, and it is put into each broadcast as "saomaoresult".
     */
    private String resultString;
    private String userid;
    /**
     * Static, so every instance shares one value, and each new instance overwrites it from
     * preferences in its constructor.
     */
    private static String sessionid;
    /**
     * The host activity. Dialogs are attached to it, most flows end with its finish(), and
     * showfenqidialog calls its startPayIntent.
     */
    private BasePayResultActivity mactivity;

    /**
     * Loading dialog for connectServer, reassigned by commitBindRequest; the error callbacks and
     * successDispose dismiss whatever it currently holds.
     */
    private Dialog connectDialog;
    private MessageCode solverJson;
    private Dialog bindDialog;
    /**
     * Starts at 1; setdialogdata sets it to 2 once the child list has been filled.
     */
    private int tag = 1;
    private RadioGroup rg_listchild;
    private Button bt_sure;
    private MessageCode solverJson2;
    private TextView tv_unchildinfo;
    private Dialog commitDialog;
    private Dialog fenqidialog;
    private Dialog loadDialog;

    private CaptureActivityHandler acptureHandler;
    public static BindEquepment be;

    /**
     * Cancelable handle of the connectServer request.
     */
    private Callback.Cancelable post;
    /**
     * The activity is cast to BasePayResultActivity, so passing any other Activity throws
     * ClassCastException.
     */
    public BindEquepment(Activity mactivity2, String result) {
        mactivity = (BasePayResultActivity) mactivity2;
        resultString = result;
        // Missing keys read as empty strings rather than null.
        sp = ShareedPreferencesUtils.getSp();
        userid = sp.getString("userid", "");
        sessionid = sp.getString("sessionid", "");
        phone=sp.getString("phone","");
        // The bind request sends this as its username parameter.
        nickname=null;
        // Construction starts the flow at once: a loading dialog appears and the first request is
        // posted.
        connectServer();
    }

    private SharedPreferences sp;
    private String phone;
    private String nickname;

    public void connectServer() {

        // systemtype=1 travels in the query string, while user, device and session go in the POST
        // body.
        connectDialog = showDialog(mactivity, "正在添加设备");
        String path = "http://api.app-host.example:8090/api/parent_bind_tips.do?systemtype=1";
        org.xutils.http.RequestParams params = new RequestParams(path);

        params.addBodyParameter("userid", userid);
        params.addBodyParameter("deviceid", resultString);
        params.addBodyParameter("sessionid", sessionid);

        post = x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network failure, the error text and the loading dialog are handed to
                // UIUtils.loadonFailure, and no further step runs.
                UIUtils.loadonFailure(throwable.toString(), connectDialog);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // Closed before parsing, so the loading dialog is gone before any follow-up dialog
                // opens.
                connectDialog.dismiss();

                Log.e("BindEquepment", result);

                MessageCode solverJson = SolverJson.solverJson(result);
                // The reply goes through HttpCodeSolver.helper first, and only afterwards does
                // successDispose pick a branch.
                HttpCodeSolver.helper(mactivity,solverJson);

                successDispose(solverJson);
            }
        });

    }

    /**
     * 请求成功处理
     *
     * @param solverJson
     */
    public void successDispose(MessageCode solverJson) {
        // Set before the reply is examined, so the flag becomes true even when the code is not 1
        // or no branch matches; apply() writes in the background.
        sp.edit().putBoolean("if_binder_device",true).apply();
        // Only code 1 with a non-empty data list reaches the branches, and the result of the first
        // element decides the path. Results outside 1 to 7 do nothing further.
        if (solverJson.code == 1) {
            if (solverJson.data.size() != 0) {
                int result = solverJson.data.get(0).result;
                if (result == 1) {
                    connectDialog.dismiss();

                    // Result 1 binds right away, and tips is null because no question was asked.
                    commitData(null);

                } else if (result == 2) {
                    connectDialog.dismiss();
                    // Result 2 asks a question, and both buttons still bind; only the tips value
                    // differs. For example, tapping the confirm button calls commitData("2"), and
                    // tapping cancel calls commitData("1").
                    final MyDialog dialog2 = new MyDialog(mactivity, 7, null);
                    dialog2.show();
                    dialog2.getButttonSure().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog2.dismiss();

                            commitData("2");
                        }
                    });
                    dialog2.getButttonCancal().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog2.dismiss();

                            commitData("1");
                        }
                    });

                } else if (result == 3) {
                    connectDialog.dismiss();
                    // Result 3 goes straight to the approval request dialog.
                    applyDialog();
                } else if (result == 4) {
                    connectDialog.dismiss();

                    // Result 4 asks first. Only "是" leads to applyDialog, and "否" just closes the
                    // dialog.
                    final MyDialog dialog4 = new MyDialog(mactivity, 7, null);
                    dialog4.show();
                    dialog4.getTextView().setText("您所在家庭加入到新的家庭，是否继续？");
                    Button buttonSure = dialog4.getButttonSure();
                    Button buttonCancal = dialog4.getButttonCancal();
                    buttonSure.setText("是");
                    buttonCancal.setText("否");
                    buttonSure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog4.dismiss();
                            applyDialog();

                        }
                    });
                    buttonCancal.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog4.dismiss();
                        }
                    });

                } else if (result == 5) {
                    connectDialog.dismiss();
                    // Result 5 behaves like result 4 with different wording. Here applyDialog
                    // opens before this dialog is dismissed.
                    final MyDialog dialog4 = new MyDialog(mactivity, 7, null);
                    dialog4.show();
                    dialog4.getTextView().setText("加入新的家庭，离开原有家庭，是否继续？");
                    Button buttonSure = dialog4.getButttonSure();
                    Button buttonCancal = dialog4.getButttonCancal();
                    buttonSure.setText("是");
                    buttonCancal.setText("否");

                    buttonSure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            applyDialog();

                            dialog4.dismiss();

                        }
                    });
                    buttonCancal.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog4.dismiss();

                        }
                    });

                } else if (result == 6) {
                    connectDialog.dismiss();
                    // Result 6 only shows the server's message as a toast.
                    MyToast.toast(solverJson.data.get(0).msg);

                } else if (result == 7){
                    connectDialog.dismiss();

                    // Result 7 shows the server's message in a single-button dialog, and closing
                    // it leads to the broadcast and finish below.
                    final MyDialog dg3=new MyDialog(mactivity,6,null);
                    dg3.getTextView().setText(solverJson.data.get(0).msg);
                    dg3.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dg3.dismiss();
                            Intent intent = new Intent("com.zendania.xjkb.BindEquepmetReceiver");
                            // Type 100 lets receivers tell this case apart from the type 2 sent
                            // after a successful bind.
                            intent.putExtra("type",100);
                            intent.putExtra("saomaoresult",resultString);

                            mactivity.sendBroadcast(intent);
                            mactivity.finish();

                        }
                    });
                    dg3.show();
                }
            }
        } else {
            // Any code other than 1 only closes the loading dialog here.
            connectDialog.dismiss();

        }
    }

    /**
     * 都分期订单
     */
    public  void requestFenqidingdan(){
        // Requests an instalment order for the device and only logs the reply or the error. No
        // dialog, field or preference changes. systemtype goes in the body here, unlike the other
        // requests.
        String path = "http://api.app-host.example:8090/api/parent_machine_makeorder.do";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("deviceid",resultString);
        params.addBodyParameter("systemtype","1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("BindEquepment",s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("BindEquepment",throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

}

    public void showfenqidialog(final String dingdan,final int allpay,final int fenpay) {
        // Kept in a field so the cancel listener can dismiss it.
        fenqidialog = new Dialog(mactivity, R.style.dialog_white);
        View view = View.inflate(mactivity, R.layout.dialog_fenqi_jihuo, null);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_zongfenqi);
        // Preselects the button with id rb_qe.
        radioGroup.check(R.id.rb_qe);
        // The buttons are taken by position, so the layout must keep full payment as child 0 and
        // instalments as child 1.
        final RadioButton rb_quane = (RadioButton) radioGroup.getChildAt(0);
        rb_quane.setText(" 全额付款:"+allpay);
        final RadioButton rb_fenqi = (RadioButton) radioGroup.getChildAt(1);


        rb_fenqi.setText("   分期付款:"+fenpay);

        view.findViewById(R.id.bt_cancal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fenqidialog.dismiss();
            }
        });

        // 按选中的付款方式发起支付
        view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked id is matched against the two buttons, and the matching amount is
                // passed as a string. For example, with instalments checked and fenpay 300, the
                // call is startPayIntent(dingdan, "api/parent_machine_payverify.do", "300", 0). If
                // neither button matches, no payment starts.
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                if (checkedRadioButtonId == rb_quane.getId()) {
                    mactivity.startPayIntent(dingdan, "api/parent_machine_payverify.do", allpay+"", 0);
                } else if (checkedRadioButtonId == rb_fenqi.getId()) {
                    mactivity.startPayIntent(dingdan, "api/parent_machine_payverify.do", fenpay+"", 0);
                }
            }
        });

        fenqidialog.setContentView(view);
        fenqidialog.show();
    }
    /**
     * 弹出申请dialog
     */
    public void applyDialog() {
        // Asks whether to send an approval request to the main parent; "否" only closes the dialog.
        final MyDialog dialog4 = new MyDialog(mactivity, 7, null);
        dialog4.show();
        dialog4.getTextView().setText("添加这台机器需要主家长同意,是否发送申请？");
        Button buttonSure = dialog4.getButttonSure();
        Button buttonCancal = dialog4.getButttonCancal();
        buttonSure.setText("是");
        buttonCancal.setText("否");

        buttonSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The request starts before this dialog closes, and its own loading dialog
                // replaces connectDialog.
                commitBindRequest();


                dialog4.dismiss();

            }
        });
        buttonCancal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog4.dismiss();

            }
        });

    }

    /**
     * 提交申请
     */
    public void commitBindRequest() {

        // Reassigning connectDialog means the callbacks below dismiss this new loading dialog and
        // not the one from connectServer.
        connectDialog = showDialog(mactivity, "正在申请");

        String path = "http://api.app-host.example:8090/api/parent_send_bindrequest.do?systemtype=1";
        org.xutils.http.RequestParams params = new RequestParams(path);

        params.addBodyParameter("userid", userid);
        params.addBodyParameter("deviceid", resultString);
        params.addBodyParameter("sessionid", sessionid);
        // Beyond the usual fields, this request adds username and the phone number read from
        // preferences.
        params.addBodyParameter("username", nickname);
        params.addBodyParameter("phone", phone);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                UIUtils.loadonFailure(throwable.toString(), connectDialog);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                connectDialog.dismiss();

                MessageCode solverJson = SolverJson.solverJson(result);
                HttpCodeSolver.helper(mactivity,solverJson);

                // Only code 1 is handled. Result 1 broadcasts type 2 and finishes the activity
                // once the message is closed. Results 0 and 2 show the message and finish only a
                // CaptureActivity host. Any other result shows nothing.
                if (solverJson.code == 1) {
                    if (solverJson.data.get(0).result == 1) {

                        Intent intent = new Intent("com.zendania.xjkb.BindEquepmetReceiver");
                        intent.putExtra("type",2);
                        intent.putExtra("saomaoresult",resultString);

                        mactivity.sendBroadcast(intent);
                        final MyDialog dg1=new MyDialog(mactivity,6,null);
                        dg1.getTextView().setText(solverJson.data.get(0).msg);
                        dg1.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dg1.dismiss();
                                mactivity.finish();
                            }
                        });
                        dg1.show();
                    } else if (solverJson.data.get(0).result == 0) {
                        final MyDialog dg2=new MyDialog(mactivity,6,null);
                        dg2.getTextView().setText(solverJson.data.get(0).msg);
                        dg2.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dg2.dismiss();
                                // A CaptureActivity host closes, while any other host activity
                                // stays open after the message.
                                if (mactivity instanceof CaptureActivity) {
                                    mactivity.finish();
                                }
                            }
                        });
                        dg2.show();

                    } else if (solverJson.data.get(0).result == 2) {
                        final MyDialog dg3=new MyDialog(mactivity,6,null);
                        dg3.getTextView().setText(solverJson.data.get(0).msg);
                        dg3.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dg3.dismiss();
                                if (mactivity instanceof CaptureActivity) {
                                    mactivity.finish();
                                }
                            }
                        });
                        dg3.show();
                    }
                }
            }
        });

    }
    /**
     * 绑定机器的时候提交数据
     * @param tips 提示框中的选择，确认为"2"，取消为"1"，无提示时为null
     */
    public void commitData(String tips) {

        // tips is null when connectServer returned result 1, and "2" or "1" after the result 2
        // question.
        commitDialog = showDialog(mactivity, "正在添加设备");

        String path = "http://api.app-host.example:8090/api/parent_bind_machine.do?systemtype=1";
        org.xutils.http.RequestParams params = new RequestParams(path);

        params.addBodyParameter("userid", userid);
        params.addBodyParameter("deviceid", resultString);
        params.addBodyParameter("sessionid", sessionid);
        params.addBodyParameter("tips", tips);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                UIUtils.loadonFailure(throwable.toString(), commitDialog);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {

                MessageCode solverJson = SolverJson.solverJson(result);
                HttpCodeSolver.helper(mactivity,solverJson);

                if (solverJson.code == 1) {
                    // Result 1 broadcasts type 2 and then offers child binding. Any other result
                    // shows the server's message, and closing it finishes the activity.
                    if (solverJson.data.get(0).result == 1) {
                        commitDialog.dismiss();

                        Intent intent = new Intent("com.zendania.xjkb.BindEquepmetReceiver");
                        intent.putExtra("type",2);
                        intent.putExtra("saomaoresult",resultString);

                        mactivity.sendBroadcast(intent);
                        // This is the one-argument overload, which asks whether to go on and bind
                        // a child.
                        showDialog(resultString);
                    } else {
                        commitDialog.dismiss();
                        final MyDialog dg4=new MyDialog(mactivity,6,null);
                        dg4.getTextView().setText(solverJson.data.get(0).msg);
                        dg4.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dg4.dismiss();
                                mactivity.finish();
                            }
                        });
                        dg4.show();
                    }
                }
            }
        });

    }

    /**
     * Fetches the parent's children. With type 0 the reply only closes commitDialog. With type 1
     * it fills the child list through setdialogdata. Any other type only parses the reply. The
     * parsed reply is kept in the solverJson field.
     */
    public void loadchildinfo(final int type) {

        RequestParams params = new RequestParams("http://api.app-host.example:8090/api/parent_own_child.do?systemtype=1");
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("sessionid",sessionid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The failure path hands over commitDialog, whatever it holds at that moment,
                // because this method opens no dialog of its own.
                UIUtils.loadonFailure(throwable.toString(), commitDialog);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.d("BindEquepment",result);
                solverJson = SolverJson.solverJson(result);
                HttpCodeSolver.helper(mactivity,solverJson);
                if (type==0){

                commitDialog.dismiss();
                }else if(type==1){
                    setdialogdata(solverJson);
                }
                }

        });
    }

    /**
     * 加载机器列表并打开机器页面
     */
    public void loadData() {
        // On error the loading dialog is closed first, so loadonFailure receives null instead of a
        // dialog.
        loadDialog = showDialog(mactivity, "正在获取数据");
        RequestParams params = new RequestParams("http://api.app-host.example:8090/api/parent_listmachine.do?systemtype=1");
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("sessionid",sessionid);
       x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadDialog.dismiss();
                UIUtils.loadonFailure(throwable.toString(), null);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Intent mIntent=new Intent(mactivity, MachinesActivity.class);
                // The raw reply text is passed through unparsed, and MachinesActivity receives it
                // as "machineinfo".
                mIntent.putExtra("machineinfo",result);
                    mactivity.startActivity(mIntent);
                loadDialog.dismiss();
                // The new screen is started before this activity finishes, so the user lands on
                // the machine list.
                mactivity.finish();
            }
        });

    }

    /**
     * Both buttons end by finishing the host activity. "是" first opens MachinesActivity with type
     * 0 and the device id, so a child can be bound to it.
     */
    public void showDialog(final String deviceid) {
        final MyDialog dialog2 = new MyDialog(mactivity, 7, null);
        dialog2.getTextView().setText("机器绑定成功，是否继续绑定孩子");
        Button butttonSure = dialog2.getButttonSure();
        butttonSure.setText("是");
        butttonSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                Intent mIntent=new Intent(mactivity, MachinesActivity.class);
                mIntent.putExtra("type",0);
                mIntent.putExtra("deviceid",deviceid);
                mactivity.startActivity(mIntent);
                mactivity.finish();

            }
        });
        Button butttonCancal = dialog2.getButttonCancal();
        butttonCancal.setText("否");
        butttonCancal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                mactivity.finish();
            }
        });
        dialog2.show();

    }

    public void setdialogdata(MessageCode solverJson2) {

        // Only code 1 with a non-empty list changes the views. An empty list leaves the
        // placeholder text and any old buttons as they were.
        if (solverJson2.code==1){
            List<MessageCode.Message> child = solverJson2.data;
            if (child.size()!=0) {
                tv_unchildinfo.setVisibility(View.GONE);
                // Old buttons are removed so that calling again replaces the list instead of
                // appending duplicates.
                if (rg_listchild.getChildCount()!=0){
                    rg_listchild.removeAllViews();
                }
                for(int i = 0; i< child.size();i++){
                    RadioButton radiobutton=new RadioButton(mactivity);
                    radiobutton.setText(child.get(i).username);
                    // Ids equal list positions, so the checked id maps straight back to a child.
                    // For example, three children get ids 0, 1 and 2.
                    radiobutton.setId(i);
                    rg_listchild.addView(radiobutton);
                }
                Log.e("BindEquepment", "setdialogdata");
                // After the list is filled, the confirm button's text changes to "确认".
                tag = 2;
                bt_sure.setText("确认");
            }

        }

    }

    /**
     * 绑定孩子到机器
     */
    public void bindchileequ(String childid) {

        // Binds one child to the scanned device. On code 1 it broadcasts type 2 and shows the
        // message, and closing that dialog finishes the activity. Other codes are not handled
        // here.
        bindDialog = showDialog(mactivity, "正在绑定孩子");

        RequestParams params = new RequestParams("http://api.app-host.example:8090/api/parent_bindchildmachine.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("deviceid",resultString);
        params.addBodyParameter("childid",childid);
        params.addBodyParameter("sessionid", sessionid);

       x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                UIUtils.loadonFailure(throwable.toString(), bindDialog);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                MessageCode solverJson = SolverJson.solverJson(result);
                HttpCodeSolver.helper(mactivity,solverJson);
                if (solverJson.code ==1) {
                    Intent intent = new Intent("com.zendania.xjkb.BindEquepmetReceiver");
                    intent.putExtra("type",2);
                    intent.putExtra("saomaoresult",resultString);

                    mactivity.sendBroadcast(intent);
                    final MyDialog dg=new MyDialog(mactivity,6,null);
                    // Shows the top-level msg of the reply rather than the msg of the first data
                    // element used elsewhere.
                    dg.getTextView().setText(solverJson.msg);
                    dg.getButtonFinish().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dg.dismiss();
                            mactivity.finish();
                        }
                    });
                    dg.show();
                    // The loading dialog is closed after the result dialog has been shown.
                    bindDialog.dismiss();
                }
            }
        });
    }

    private Dialog dialog0;
    /**
     * Builds, shows and returns a loading dialog with the given text, so the caller can keep it
     * and dismiss it later. Outside touches do not close it, but because cancelable is left at its
     * default, the back key still can.
     */
    public Dialog showDialog(Context context,String dialoginfo) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
        tv_dialoginfo.setText(dialoginfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }



}
