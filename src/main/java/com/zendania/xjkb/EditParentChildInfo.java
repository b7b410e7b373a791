/*
 * Edits a child's profile passed in through the "info" extra, embedding a ChildrenInfo view and
 * submitting its fields when bt_finish is pressed. The first request posts the name, birthday,
 * sex, ids and session to an update endpoint. If a new avatar was cropped meanwhile, a multipart
 * upload is chained before finishing. The photo path runs through onActivityResult: request codes
 * 1 (camera) and 2 (gallery) both start a crop that returns as code 3, and setPicToView shows,
 * saves and flags the result. The loading dialog and its label are shared by both network
 * callbacks, and ischange plus file link setPicToView to upLoadData.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.FileUtil;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.BottomDialog;
import com.zendania.xjkb.view.ChildrenInfo;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.ParentInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditParentChildInfo extends BaseActivity {

	private Button bt_finish;

	private MyRelativelayout mrl_edit;
	private FrameLayout rl_addview;
	private ParentInfo parentinfo;
	private ChildrenInfo childinfo;
	private MessageCode.Message info;

	private ImageView iv_childsex;
	private Dialog dialog;
	private ImageView iv_detail_head;
	private TextView tv_address;
	private TextView tv_birthday;
	private TextView tv_identity;
	private TextView tv_nick;
	private TextView tv_finish;
	private TextView tv_realname;
	private TextView tv_childname;
	private TextView tv_childbirthday;
	private TextView tv_childnum;
	private TextView tv_bindequepment;
	private RequestParams params;
	private SharedPreferences cacheSp;
	private MessageCode message;
	private Boolean ischange = false;// 判断图片是否更换
	private File temp;
	private String identity;
	private TextView tv_dialoginfo;
	/**
	 * Static, so one value is shared by every instance; this class only reads it and sends it
	 * unchanged as the sex parameter.
	 */
	public static String sex = "男";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editparentchildinfos);
		cacheSp =ShareedPreferencesUtils.getCacheSp(userid);
		// Must be non-null: initUI hands it to ChildrenInfo and both requests read info.childid.
		info = (MessageCode.Message) getIntent().getSerializableExtra("info");
		initUI();
		initData();
		
	}

	private void initUI() {
		rl_addview = (FrameLayout) findViewById(R.id.rl_addview);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		mrl_edit = (MyRelativelayout) findViewById(R.id.mrl_edit);
		mrl_edit.setText("修改信息");
		mrl_edit.finish(this);
		childinfo = new ChildrenInfo(this, info, 1);
		View view = childinfo.getView();
		//孩子头像
		iv_detail_head = (ImageView) view.findViewById(R.id.iv_detail_head);
		tv_childname = (TextView) view.findViewById(R.id.tv_childname);
		tv_childbirthday = (TextView) view.findViewById(R.id.tv_childbirthday);
		tv_bindequepment = (TextView) view.findViewById(R.id.tv_bindequepment);
		tv_childnum = (TextView) view.findViewById(R.id.tv_childnum);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		// The embedded view's own finish control is hidden because bt_finish in this layout
		// submits instead.
		tv_finish.setVisibility(View.GONE);
		iv_childsex = (ImageView) view.findViewById(R.id.iv_childsex); //性别图标
		rl_addview.addView(view);
	}

	private void initData() {
		bt_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitdata();

			}
		});
	}
	public void commitdata() {
		// Values are read from the embedded view at submit time, so whatever was edited there is
		// what gets sent.
		String childname = tv_childname.getText().toString();
		String childbirthday = tv_childbirthday.getText().toString();
		// The dialog stays open across a chained upload; only its label changes in onSuccess.
		showDialog(this, "正在修改");
		RequestParams params = new RequestParams(
				"http://api.service.example:8090/api/parent_updatechildinfo.do?systemtype=1");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("username", childname);
		params.addBodyParameter("childid", info.childid);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("birthday", childbirthday);
		params.addBodyParameter("sessionid", sessionid);
		Log.e("haizixinxi", params.getUri());
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				System.out.println("修改孩子资料：" + result);
				MessageCode solverJson = SolverJson.solverJson(result);
				HttpCodeSolver.helper(EditParentChildInfo.this, solverJson);
				// HttpCodeSolver.helper runs first for every response; code 1 is treated as
				// success, and any other code only closes the dialog, leaving the screen open.
				if (solverJson.code == 1) {
					// When a new avatar is pending, finishing is deferred to upLoadData's success
					// callback.
					if (ischange) {
						tv_dialoginfo.setText("正在上传图片");
						upLoadData();
					} else {
						dialog.dismiss();
						MyToast.toast("修改成功");
						// Notifies listeners of this action with type 1 and the child id, and
						// RESULT_OK tells the caller an update happened.
						Intent intent = new Intent("com.zendania.xjkb.BindEquepmetReceiver");
						intent.putExtra("type", 1);
						intent.putExtra("childid", info.childid);
						sendBroadcast(intent);
						EditParentChildInfo.this.setResult(RESULT_OK);
						finish();
					}

				} else {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable error, boolean isOnCallback) {
				UIUtils.loadonFailure(error.toString(),dialog);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	public Dialog showDialog(Context context, String dialoginfo) {
		// The dialog is created once and reused, but its content is re-inflated each call so
		// tv_dialoginfo always points at the label currently shown.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog);
		}
		View view = View.inflate(context, R.layout.loading_dialog, null);
		tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
		tv_dialoginfo.setText(dialoginfo);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is by request code alone; resultCode is not checked here.
		switch (requestCode) {
			case 1://拍照
				// Rebuilds the path where the camera image was written, using
				// BottomDialog.photoFileName under external storage.
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ BottomDialog.photoFileName);
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 2: // 相册
				// data is null when the gallery picker is cancelled; the catch turns that case
				// into no crop.
				try {
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) { // 用户点击取消操作
					e.printStackTrace();
				}
				break;
			case 3:// 取得剪裁后的图片
				if (data != null) {
					setPicToView(data);
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {

		// Requests a square 200x200 crop returned inline as the "data" extra, and the result
		// arrives back as request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The rounded copy is only displayed; the unrounded bitmap is what gets saved and
			// uploaded.
			Bitmap photo = extras.getParcelable("data");
			//圆形处理
			Bitmap roundBitmap = UIUtils.toRoundBitmap(photo);
			iv_detail_head.setImageDrawable(new BitmapDrawable(null, roundBitmap));
			String urlpath = FileUtil.saveFile(this, getPhotoFileName(), photo);
			// Setting ischange makes the next commitdata chain upLoadData with this file.
			ischange = true;
			file = new File(urlpath);
		}
	}

	/**
	 * 以当前系统时间为头像图片命名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names files as the literal IMAGE, an underscore, then date and time to the second plus
		// ".jpg", so two saves within the same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("'IMAGE'_yyyyMMdd_HHmmss");
		return sdf.format(date) + ".jpg";
	}

	private File file;

	public void upLoadData() {

		params = new RequestParams("http://api.service.example:8090/api/parent_child_uploadheadpic.do?systemtype=1");
		params.addBodyParameter("childid", info.childid);
		params.addBodyParameter("sessionid", sessionid); // 登录成功之后返回的sessionid
		params.addBodyParameter("image", file);
		// Multipart encoding is needed so the File parameter is sent as file content.
		params.setMultipart(true);
		x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>(){

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On failure the screen stays open with ischange still true, so pressing finish
				// again resends the profile and retries the upload.
				dialog.dismiss();
				MyToast.toast("上传失败");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				MessageCode messagecode = SolverJson.solverJson(result);
				HttpCodeSolver.helper(EditParentChildInfo.this, messagecode);
				if (messagecode.code == 1) {
					// Cleared so a later submit without a new photo skips the upload.
					ischange = false;
					dialog.dismiss();
					MyToast.toast("修改成功");
					Intent intent = new Intent("com.zendania.xjkb.BindEquepmetReceiver");
					intent.putExtra("type", 1);
					intent.putExtra("childid", info.childid);
					sendBroadcast(intent);
					EditParentChildInfo.this.setResult(RESULT_OK);
					finish();
				} else {
					dialog.dismiss();
				}
			}
		});
	}
}
