/*
 * A parent confirms which kindergarten, class and child their account is bound to before going on
 * to the library membership payment screen. On creation a matching request is posted, and the
 * server's answer decides which panel appears: the matched details in ll_ppsuccess, or the manual
 * form in ll_pipei. In the manual form, the region comes from an AddressPopWin, school and class
 * come back from KindergartenNameActivity through onActivityResult, and yinsunext checks them in
 * order before commintData posts the binding. Both paths open LibraryVipPayActivity as type 0
 * (with schoolid and borrowdeposit) or type 1, according to a server result value, and both
 * require the terms checkbox to be ticked. The fields for region codes, schoolid, classid, result
 * and borrowdeposit carry state between these asynchronous steps.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.bean.ParentMessage;
import com.zendania.xjkb.bean.PipeiInfoBean;
import com.zendania.xjkb.utils.AddressPopWin;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 幼儿园信息
 */
public class KindergartenInfoActivity extends BaseActivity implements View.OnClickListener{

    private MyRelativelayout mrl;
    private LinearLayout ll_pipei;
    private LinearLayout ll_ppsuccess;
    private TextView tv_address;
    private RelativeLayout rl_num01;
    private RelativeLayout rl_num02;
    private RelativeLayout rl_num03;
    private TextView tv_kindergartenname;
    private TextView tv_classname;
    private EditText et_childname;
    private Button button_next2;
    private TextView tv_kindergartenname2;
    private TextView tv_classname2;
    private TextView tv_childname2;
    private Button button_next;
    private CheckBox cb_fwtk;
    private TextView tv_fwtk;
    /**
     * Opened in WebViewActivity under the "URL" extra when tv_fwtk is tapped.
     */
    private final String fwtkurl="http://content.example/rest/content/article?articleId=3";//服务条款


    /**
     * An empty string means no region has been picked yet; the checks in onClick and yinsunext
     * count the region as chosen when any one of the three codes is non-empty.
     */
    private String provinceid="";//省的code
    private String cityid="";//市的code
    private String areaid="";//地区的code
    /**
     * Names of the chosen province, city and area, filled by the same address callback as the
     * codes.
     */
    private String proStr="";
    private String cityStr="";
    private String areaStr="";
    /**
     * Stays null until a school is picked in KindergartenNameActivity or mateData stores the
     * matched school.
     */
    private String schoolid=null;//幼儿园的id
    /**
     * Stays null until a class is picked, and is reset to null when a different school is chosen.
     */
    private String classid=null;//班级的id
    /**
     * Holds 0 until mateData stores the matched value; button_next2 opens the type 0 payment
     * screen for 0, type 1 for 1, and does nothing for any other value.
     */
    private int result;
    /**
     * Deposit text from the matching response, forwarded with the type 0 payment screen.
     */
    private String borrowdeposit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before inintUI looks up views, and views must be bound before
        // initData, because mateData's callback writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kindersinfos_layout);
        inintUI();
        initData();
        initListener();

    }


    public void inintUI(){
        // Binds every view and routes clicks from seven of them to onClick.
        mrl= (MyRelativelayout) findViewById(R.id.my_rl);
        ll_pipei= (LinearLayout) findViewById(R.id.ll_pipei);
        ll_ppsuccess= (LinearLayout) findViewById(R.id.ll_ppsuccess);
        tv_address= (TextView) findViewById(R.id.tv_location);
        rl_num01= (RelativeLayout) findViewById(R.id.rl_num01);
        rl_num02= (RelativeLayout) findViewById(R.id.rl_num02);
        rl_num03= (RelativeLayout) findViewById(R.id.rl_num03);
        tv_kindergartenname= (TextView) findViewById(R.id.tv_kindergartenname);
        tv_classname= (TextView) findViewById(R.id.tv_classname);
        et_childname= (EditText) findViewById(R.id.et_childname);
        tv_kindergartenname2= (TextView) findViewById(R.id.tv_kindergartenname2);
        tv_classname2= (TextView) findViewById(R.id.tv_classname2);
        tv_childname2= (TextView) findViewById(R.id.tv_childname2);
        button_next= (Button) findViewById(R.id.button_next);
        button_next2= (Button) findViewById(R.id.button_next2);
        cb_fwtk= (CheckBox) findViewById(R.id.cb_fwtk);
        tv_fwtk= (TextView) findViewById(R.id.tv_fwtk);
        tv_fwtk.setOnClickListener(this);
        cb_fwtk.setOnClickListener(this);
        button_next.setOnClickListener(this);
        button_next2.setOnClickListener(this);
        rl_num01.setOnClickListener(this);
        rl_num02.setOnClickListener(this);
        rl_num03.setOnClickListener(this);
    }
    public void initData(){
        mrl.setText("请确认幼儿园信息");
        mrl.finish(this);
        // The matching request starts as soon as the screen is created, with no user action.
        mateData();//匹配资料
    }
    public void initListener(){

    }



    @Override
    public void onClick(View v) {
        // Shared by every branch; each branch builds its own intent before starting an activity.
        Intent intent;
        switch(v.getId()){
            case R.id.tv_fwtk:
                intent = new Intent(this,WebViewActivity.class)
                        .putExtra("URL",fwtkurl);
                startActivity(intent);
                break;
            case R.id.button_next:
                // The terms checkbox gates manual submission as well as the matched-data path
                // below.
                if (cb_fwtk.isChecked()) {
                    yinsunext();
                }else{
                    MyToast.toast("请同意勾选服务条款");
                }
                break;
            case R.id.button_next2:
                if (cb_fwtk.isChecked()) {


                    // result comes from mateData, so this branch relies on the matching request
                    // having succeeded.
                    if (result==0){
                        intent=new Intent(this,LibraryVipPayActivity.class)
                                .putExtra("type",0)
                                .putExtra("schoolid",schoolid)
                                .putExtra("borrowdeposit",borrowdeposit);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from payment skips it.
                        finish();
                    }else if (result==1){
                        intent=new Intent(this,LibraryVipPayActivity.class)
                                .putExtra("type",1);

                        startActivity(intent);
                        finish();
                    }

                }else{
                    MyToast.toast("请同意勾选服务条款");
                }
                break;
            case R.id.rl_num01:
                // Dims the window to half opacity while the popup is open; onDismiss restores it.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                // The plain AddressCallback is left empty; the selection is taken from the code
                // callback registered next.
                AddressPopWin addressPopWin=new AddressPopWin(this,"","","","","","",new AddressPopWin.AddressCallback() {


                    @Override
                    public void addresscallBack(String rpro, String rcit, String rare,
                                                String rname, String prst, String cist,
                                                String arst) {

                    }
                });
                addressPopWin.setAddressCodeCallback(new AddressPopWin.AddressCodeCallback() {
                    @Override
                    public void addressCodecallBack(String rproCode, String rcitCode,
                                                    String rareCode, String rname,
                                                    String prst, String cist,
                                                    String arst) {

                        // Shows the combined name and keeps the codes that later build locationid
                        // for the school search.
                        tv_address.setText(rname);
                        provinceid=rproCode;
                        cityid=rcitCode;
                        areaid=rareCode;
                        proStr=prst;
                        cityStr=cist;
                        areaStr=arst;
                    }
                });

                addressPopWin.showAtLocation(tv_address, Gravity.CENTER,0,0);
                // Applying the dimmed attributes only after the popup is shown.
                getWindow().setAttributes(lp);
                addressPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full opacity whenever the popup closes, whether or not an
                        // address was picked.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);

                    }
                });
                break;
            case R.id.rl_num02:

                // Region counts as chosen if any code is set; with only a province "p" chosen,
                // locationid becomes "p//".
                if (!provinceid.equals("")||!cityid.equals("")||!areaid.equals("")) {
                    intent=new Intent(this,KindergartenNameActivity.class)
                            .putExtra("type",0)
                            .putExtra("locationid",provinceid+"/"+cityid+"/"+areaid);
                    // Request code 0 is read back in onActivityResult as a school choice.
                    startActivityForResult(intent,0);

                }else{
                    MyToast.toast("请先选择幼儿园所在地区");
                }

                break;

            case R.id.rl_num03:
                // A class list needs a school id, so the class picker is blocked until one is set.
                if (schoolid==null) {
                    MyToast.toast("请选择幼儿园名称");
                }else{
                    intent=new Intent(this,KindergartenNameActivity.class)
                            .putExtra("type",1)
                            .putExtra("schoolid",schoolid);
                    // Request code 1 is read back in onActivityResult as a class choice.
                    startActivityForResult(intent,1);

                }
                break;
        }

    }

    //隐私下一步
    public void yinsunext(){
        // Checks run in a fixed order: region, school, class, child name; the first missing item
        // shows its toast, and commintData runs only when all four are present.
        if (!provinceid.equals("")||!cityid.equals("")||!areaid.equals("")){
            if (schoolid==null){
                MyToast.toast("请选择幼儿园名称");
            }else{
                if (classid==null){
                    MyToast.toast("请选择宝宝所在班级");
                }else{
                    // Text is trimmed, so a name of only spaces is rejected.
                    if (et_childname.getText().toString().trim().equals("")||et_childname.getText().toString().trim().isEmpty()){
                        MyToast.toast("请输入宝宝的名字");
                    }else {
                        commintData();
                    }

                }
            }
        }else{
            MyToast.toast("请先选择幼儿园所在地区");
        }
    }
    //提交数据
    public  void  commintData(){
        // The dialog shown here is dismissed in onSuccess or passed to UIUtils.loadonFailure on
        // error.
        showDialog(KindergartenInfoActivity.this,"正在提交数据");
        String childname=et_childname.getText().toString().trim();
        RequestParams params = new RequestParams("http://api.example:8090/api/library_parent_databind.do?systemtype=1");
        // userid and sessionid are inherited, not declared in this class.
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("schoolid", schoolid);
        params.addBodyParameter("classid", classid);
        params.addBodyParameter("childname", childname);
        params.addBodyParameter("sessionid", sessionid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("kinders",result);
                dialog.dismiss();
                // The response is parsed through SolverJson, and the parsed code goes to
                // HttpCodeSolver.helper before this method inspects it.
                MessageCode mc = SolverJson.solverJson(result);
                HttpCodeSolver.helper(KindergartenInfoActivity.this,mc);
                Intent intent;
                // On code 1, the first data entry's result chooses the payment screen just as
                // button_next2 does; any other code leaves the user on this screen.
                if (mc.code==1){
                    int i=mc.data.get(0).result;
                    if (i==0){
                        // Read from this response rather than from the field that mateData filled.
                        String borrowdeposit=mc.data.get(0).borrowdeposit;
                        intent=new Intent(KindergartenInfoActivity.this,LibraryVipPayActivity.class)
                                .putExtra("type",0)
                                .putExtra("schoolid",schoolid)
                                .putExtra("borrowdeposit",borrowdeposit);
                        startActivity(intent);
                        finish();
                    }else if (i==1){
                        intent=new Intent(KindergartenInfoActivity.this,LibraryVipPayActivity.class)
                                .putExtra("type",1);

                        startActivity(intent);
                        finish();
                    }

                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIUtils. loadonFailure(ex.toString(),dialog);
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });



    }


    //获取数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // backtype -1 means the picker returned without a choice, so the current selection is left
        // unchanged.
        int backtype=(int)data.getExtras().get("backtype");
        if (backtype!=-1) {
            if (requestCode == 0) {
                // The picker returns "id/name"; for "12/Sunshine", st[0] is "12" and st[1] is
                // "Sunshine".
                String result= (String) data.getExtras().get("result");
                String[] st=result.split("/");
                tv_kindergartenname.setText(st[1]);
                if (!st[0].equals(schoolid)) {//换了幼儿园，原来选的班级不属于它
                    classid=null;
                    tv_classname.setText("请选择");
                }
                // Assigned after the comparison so the check above sees the previous school;
                // picking the same school keeps classid.
                schoolid=st[0];
            } else if (requestCode == 1) {
                String result= (String) data.getExtras().get("result");
                String[] st=result.split("/");
                tv_classname.setText(st[1]);
                // Stores the class id, which commintData posts as classid.
                classid=st[0];
            }

        }

    }

    /**
     * Posts userid and sessionid to the parent info endpoint; on code 1 it stores schoolid, isopen
     * and borrowbooknum in preferences and passes them to HomeActivity.
     */
    public void getdataforvipsuccess(){
        dialog = showDialog(this,"验证中");
        RequestParams params = new RequestParams("http://api.example:8090/api/parent_info.do?systemtype=1");
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("sessionid", sessionid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                ParentMessage mc=gson.fromJson(result,ParentMessage.class);
                    if (mc.code==1){
                        ParentMessage.Message message=mc.data.get(0);
                        // Each value is written through its own editor and committed
                        // synchronously.
                        sp.edit().putString("schoolid",message.schoolid).commit();
                        sp.edit().putString("isopen",message.isopen).commit();
                        sp.edit().putString("borrowbooknum",message.borrowbooknum).commit();
                        // Updates the home screen through HomeActivity's static mContext rather
                        // than by returning a result.
                        HomeActivity.mContext.setvisiable(message.schoolid,message.isopen,message.borrowbooknum);
                        MyToast.toast("资料确认成功，可以去借书了");
                }

                // Dismissal and finish run for any response code, so a non-1 code closes the
                // screen without a message.
                dialog.dismiss();
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIUtils. loadonFailure(ex.toString(),dialog);
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts userid and sessionid with a 5000 ms connect timeout and shows the matched panel or the
     * manual form depending on the reply.
     */
    public void mateData(){
        showDialog(KindergartenInfoActivity.this,"正在匹配资料，请稍等...");
        RequestParams params = new RequestParams("http://api.example:8090/api/library_parent_databind_automatic.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("sessionid", sessionid);
        params.setConnectTimeout(5000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("peipei",result);
                Gson gson=new Gson();
                PipeiInfoBean mc=gson.fromJson(result,PipeiInfoBean.class);
                    // The dialog is dismissed before the code is checked, so it closes for either
                    // outcome.
                    dialog.dismiss();
                if (mc.code==1){
                    PipeiInfoBean.childinfo childinfo=mc.data.get(0);
                    ll_ppsuccess.setVisibility(View.VISIBLE);
                    tv_kindergartenname2.setText(childinfo.schoolname);
                    tv_classname2.setText(childinfo.classname);
                    tv_childname2.setText(childinfo.childname);
                    // Qualified with the class name because onSuccess's own parameter is also
                    // called result.
                    KindergartenInfoActivity.this.result=childinfo.result;
                    borrowdeposit=childinfo.borrowdeposit;
                    // Storing the matched school so button_next2 can pass it to the type 0 payment
                    // screen.
                    schoolid=childinfo.schoolid;

                }else{
                    // A code other than 1 reveals the manual form for region, school, class and
                    // name.
                    ll_pipei.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                // The failure helper gets null here, so the dialog is dismissed separately below;
                // neither panel is made visible on error.
                UIUtils. loadonFailure(cause.toString(),null);

                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



}
