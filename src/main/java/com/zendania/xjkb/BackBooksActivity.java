/*
 * Shows the user's borrowing QR code in one of two kinds, a book code (type 0) or a machine code
 * (type 1), and switches between them with two radio buttons. On start it reads the code and type
 * from the launching intent. If the code is empty, it covers the screen with the shared loading
 * page and asks the server for the book code. Both request methods post userid and sessionid,
 * dismiss any progress dialog, set type on a handled reply and pass the code to showEWCode.
 * showEWCode draws the QR bitmap on a pool thread and updates the views on the UI thread.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dtr.zxing.utils.ScewmUtil;
import com.google.zxing.WriterException;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.pager.LoadDataPager;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.ThreadManager;
import com.zendania.xjkb.utils.UIUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 借书还书页面
 */

public class BackBooksActivity extends BaseActivity {
    private RadioGroup rg_borrowCode;
    private RadioButton rb_left;
    private RadioButton rb_right;
    private ImageButton ib_register;
    private TextView tv_nocode;//没有二维码，显示的文本
    private LinearLayout ll_content;//扫二维码以下的内容
    private FrameLayout rl_pagers;//加载页面
    private ImageView iv_erweima;//展示二维码图片
    private TextView tv_erweima;//展示二维码的类型
    private TextView tv_loading;
    private ImageView iv_sb;
    private ProgressBar pb_loading;
    private ImageButton ib_left, ib_right;
    private String borrowrobotcode;
    private String borrowbookcode;
    /**
     * Set only after a reply arrives, so while a request is in flight it still holds the kind
     * currently shown.
     */
    private int type;//二维码的类型 0：借阅书码  1：借阅机器码

    /**
     * Created by each button or refresh request; dismissed in onSuccess or handed to
     * UIUtils.loadonFailure on error.
     */
    private Dialog dialog;//正在加载的提示


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backbooks_activity_layout);

        // initUI must run first: initData and initListener use the views it looks up.
        initUI();
        initData();
        initListener();
    }

    private void initUI() {
        rg_borrowCode = (RadioGroup) findViewById(R.id.rg_borrowCode);
        rb_left = (RadioButton) findViewById(R.id.rb_left);
        rb_right = (RadioButton) findViewById(R.id.rb_right);
        ib_register = (ImageButton) findViewById(R.id.ib_register);//返回按钮
        tv_nocode = (TextView) findViewById(R.id.tv_nocode);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);//二维码的父布局
        rl_pagers = (FrameLayout) findViewById(R.id.rl_pagers);
        iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
        tv_erweima = (TextView) findViewById(R.id.tv_erweima);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        iv_sb = (ImageView) findViewById(R.id.iv_sb);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        //设置按钮的背景
        ib_left.setBackgroundColor(Color.TRANSPARENT);
        ib_right.setBackgroundColor(Color.TRANSPARENT);

    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must put a String "borrowcode" in the extras; if it is missing, equals below
        // throws.
        String borrowcode = (String) intent.getExtras().get("borrowcode");
        // The extra is unboxed from an Integer, so a missing or non-int "type" extra throws here.
        type = (int) intent.getExtras().get("type");
        if (!borrowcode.equals("")) {
            //当前有二维码，进行展示
            showEWCode(borrowcode);
        } else {
            //没有二维码，进行网络请求获取
            rl_pagers.addView(LoadDataPager.getSingleObject().getView());
            // The loading page stays until a handled reply removes it, or switches to its error
            // state in onError.
            LoadDataPager.getSingleObject().loading();
            getdatareadcode();
        }
    }

    private void initListener() {
        ib_register.setOnClickListener(

                new View.OnClickListener() {

                    public void onClick(View v) {

                        finish();
                    }
                }
        );

        rb_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the kind already shown does nothing; only a switch from type 1 to the
                // book code starts a request.
                if (type != 0) {
                    dialog = showDialog(BackBooksActivity.this, "正在获取数据");
                    getdatareadcode();
                }

            }
        });
        rb_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirror of the left button: a request is sent only when the shown kind is not
                // already the machine code.
                if (type != 1) {
                    dialog = showDialog(BackBooksActivity.this, "正在获取数据");
                    getBorrowRobtCode();
                }

            }
        });

    }


    /**
     * Opens the borrowing-record screen with request code 0, whose result comes back through
     * onActivityResult.
     */
    public void click(View view) {

        Intent intent = new Intent(this, BorrowbookRecordActivity.class);
        //获取借阅记录
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android reports RESULT_CANCELED when the opened screen closes without setting a result,
        // for example on back. The code of the current type is then fetched again, so a book code
        // returned by the borrowing screen is shown fresh.
        if (resultCode == RESULT_CANCELED) {
            //刷新二维码
            if (type == 0) {
                dialog = showDialog(BackBooksActivity.this, "正在获取数据");
                //获取借阅二维码
                getdatareadcode();
            } else if (type == 1) {
                dialog = showDialog(BackBooksActivity.this, "正在获取数据");
                getBorrowRobtCode();
            }
        }

    }

    //借阅书籍码的数据
    public void getdatareadcode() {
        // Query string and form body together identify the session; userid and sessionid are
        // inherited from BaseActivity.
        RequestParams params = new RequestParams("http://api.library.example:8090/api/library_borrow_code.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("sessionid", sessionid);
        Log.e("readcode", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("readcode", result);
                if (dialog != null) {//取消提示框
                    dialog.dismiss();
                }
                MessageCode jsonbean = SolverJson.solverJson(result);

                // HttpCodeSolver.helper gets the parsed bean and returns a result code. A bean
                // code of 1 means a code is present. A helper result of 6 means the user has none.
                // Any other outcome leaves the screen as it was, with only the dialog dismissed.
                int code = HttpCodeSolver.helper(BackBooksActivity.this, jsonbean);
                if (jsonbean.code == 1) {
                    type = 0;
                    //移走加载页面
                    rl_pagers.removeView(LoadDataPager.getSingleObject().getView());
                    //展示二维码
                    showEWCode(jsonbean.data.get(0).borrowcode);
                } else if (code == 6) {
                    //没有借阅书码
                    //移走加载页面
                    rl_pagers.removeView(LoadDataPager.getSingleObject().getView());
                    type = 0;
                    //没有二维码
                    showEWCode("");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure the error text and dialog go to loadonFailure, and the shared
                // loading page shows its network-error state.
                UIUtils.loadonFailure(ex.toString(), dialog);//网络请求失败
                LoadDataPager.getSingleObject().netErre();
            }

            // Nothing is done on cancel or finish; all cleanup happens in onSuccess or onError.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    //借阅机器码的数据
    public void getBorrowRobtCode() {
        RequestParams params = new RequestParams("http://api.library.example:8090/api/library_borrow_machine_code.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("sessionid", sessionid);
        Log.e("readcode", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null) {//取消提示框
                    dialog.dismiss();
                }
                // Unlike the book-code request, the loading page is removed before parsing, so any
                // successful reply clears it. If it is not attached, removeView has no effect.
                rl_pagers.removeView(LoadDataPager.getSingleObject().getView());
                Log.e("readcode", result);
                MessageCode jsonbean = SolverJson.solverJson(result);
                int code = HttpCodeSolver.helper(BackBooksActivity.this, jsonbean);
                if (jsonbean.code == 1) {
                    type = 1;
                    showEWCode(jsonbean.data.get(0).borrowcode);
                } else if (code == 6) {
                    type = 1;
                    //没有二维码
                    showEWCode("");

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIUtils.loadonFailure(ex.toString(), dialog);//网络请求失败
                LoadDataPager.getSingleObject().netErre();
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
     * An empty code hides the image and shows the no-code text. In both branches the radio button
     * matching type is checked and the label is set. Example: type 1 and code "ABC" check the
     * right button and set the label "借阅机器码:ABC"; the label for an empty code is just the prefix.
     */
    public void showEWCode(final String borrowcode) {
        if (!borrowcode.equals("")) {
            ll_content.setVisibility(View.VISIBLE);//显示可见
            // QR encoding runs on the shared thread pool to keep it off the UI thread; the views
            // are touched only inside runOnUiThread.
            ThreadManager.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap qrCode = ScewmUtil.createQRCode(borrowcode, 500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_erweima.setVisibility(View.VISIBLE);//显示可见
                                tv_nocode.setVisibility(View.GONE);
                                iv_erweima.setImageBitmap(qrCode);

                                // type is read when this UI runnable runs, not when showEWCode was
                                // called.
                                if (type == 0) {
                                    rg_borrowCode.check(R.id.rb_left);
                                    tv_erweima.setText("借阅书籍码:" + borrowcode);
                                } else if (type == 1) {
                                    rg_borrowCode.check(R.id.rb_right);
                                    tv_erweima.setText("借阅机器码:" + borrowcode);
                                }

                            }
                        });
                    } catch (WriterException e) {
                        // On an encoding failure the stack trace is only printed; the image and
                        // label keep their previous contents.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the image's space in the layout.
            iv_erweima.setVisibility(View.INVISIBLE);//不可见
            tv_nocode.setVisibility(View.VISIBLE);
            if (type == 0) {
                rg_borrowCode.check(R.id.rb_left);
                tv_erweima.setText("借阅书籍码:" + borrowcode);
            } else if (type == 1) {
                rg_borrowCode.check(R.id.rb_right);
                tv_erweima.setText("借阅机器码:" + borrowcode);
            }
        }
    }
}
