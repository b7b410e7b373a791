/*
 * Scanner screen for codes that come from the camera, from a code typed into the text field, or
 * from a picture chosen from the album. Typed text and album bitmaps go to the same CameraManager.
 * The CaptureActivityHandler given to that manager turns its decode messages into calls to
 * handleDecode on the main thread. handleDecode then acts on the "type" read in onCreate.
 */
package com.dtr.zxing.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dtr.zxing.camera.CameraManager;
import com.dtr.zxing.utils.CaptureActivityHandler;
import com.zendania.xjkb.R;
import com.zendania.xjkb.SaoApplicationActivity;
import com.zendania.xjkb.alipay.utils.BasePayResultActivity;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.BindEquepment;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.URL;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：the camera reads a code and its text comes to handleDecode. Extra "type" says what the
 * code is for: 1 (the default) a robot's code, bound to the account; 2 a shop code, whose app page
 * is opened.
 */
public class CaptureActivity extends BasePayResultActivity implements View.OnClickListener {
    private static final int PICK_IMAGE = 1;
    private int type;
    private EditText et_capture_code;
    private CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // A missing extra counts as 1, so any caller that doesn't send a type gets robot binding.
        type = getIntent().getIntExtra("type", 1);
        MyRelativelayout mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        mrl_layout.finish(this);
        mrl_layout.setText("扫一扫");
        et_capture_code = (EditText) findViewById(R.id.et_capture_code);
        findViewById(R.id.btn_capture_confirm).setOnClickListener(this);
        findViewById(R.id.btn_capture_album).setOnClickListener(this);
        // The handler holds this activity, and this is how decode results get back to
        // handleDecode.
        cameraManager = new CameraManager(new CaptureActivityHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_capture_confirm:
                // The typed code goes to the manager's string decode rather than straight to
                // handleDecode.
                cameraManager.decode(et_capture_code.getText().toString());
                break;
            case R.id.btn_capture_album:
                // The answer comes back in onActivityResult under the PICK_IMAGE request code.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Uri, is dropped silently. Only a picked file
        // that can't be opened reaches the user, as a "no code" toast.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                cameraManager.decode(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())));
            } catch (FileNotFoundException e) {
                // A file that can't be opened is reported the same way as a picture with no
                // readable code.
                handleDecode(null);
            }
        }
    }

    /** The decoded text, or null when no code was read. */
    public void handleDecode(final String result) {
        if (result == null) {
            MyToast.toast("未识别到二维码");
        } else if (type == 2) {
            ShowLoadDia.show(this, "正在加载");
            Map<String, String> map = new HashMap<String, String>();
            map.put("codenum", result);
            // The code is sent as "codenum". onSuccess keeps the raw reply in str before handing
            // it to super.onSuccess, and onGetResoulsts passes both the code and str on to the app
            // page.
            XhttpUtils.postHttp(URL.SAOAPPGDeatialURL, map, new MyXutilCallBack() {
                private String str;

                @Override
                public void onSuccess(String json) {
                    str = json;
                    super.onSuccess(json);
                }

                @Override
                public void onGetResoulsts(ApplicationMessage message) {
                    Intent intent = new Intent(CaptureActivity.this, SaoApplicationActivity.class);
                    intent.putExtra("result", result);
                    intent.putExtra("str", str);
                    startActivity(intent);
                    // Closing the scanner means Back from the app page doesn't return to a live
                    // scanner.
                    finish();
                }

                @Override
                public void onNetError(String error, boolean is) {
                }
            });
        } else {
            // Any type other than 2, including unexpected values, is treated as a robot code and
            // bound.
            new BindEquepment(this, result);
        }
    }
}
