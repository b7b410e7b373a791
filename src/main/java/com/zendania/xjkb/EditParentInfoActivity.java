/*
 * Edits a parent's profile. The fields are filled from the profile passed in the intent, and each
 * row opens an editor dialog or the address popup, whose result shows in that row's TextView. The
 * finish button posts the TextView values to the server. If a new head picture was cropped and
 * saved (ischange), a second, multipart request uploads that file before the screen returns
 * RESULT_OK. The picture path runs from onActivityResult (gallery or camera) through
 * startPhotoZoom's crop request and back into setPicToView, which sets file and ischange.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.AddressPopWin;
import com.zendania.xjkb.utils.FileUtil;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.BottomDialog;
import com.zendania.xjkb.view.MyDialog;
import com.zendania.xjkb.view.MyRelativelayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditParentInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_detail_head, iv_sex;
	private Button bt_finish;


	private TextView tv_nick, tv_realname, tv_identity, tv_birthday,
			tv_address,tv_finish;

	/**
	 * Province, city and area ids and names start empty and are replaced by each address callback;
	 * they are passed back into AddressPopWin so the next opening starts from the last choice.
	 */
	private String provinceid = "", cityid = "", areaid = "", proStr = "", cityStr = "", areaStr = "";

	private RelativeLayout rl_icon, rl_nick, rl_realname, rl_birthday,
			rl_address, rl_identity;

	/**
	 * temp is the camera picture rebuilt in onActivityResult; file is the cropped picture saved by
	 * setPicToView, which upLoadData sends as the image.
	 */
	private File temp,file;

	private MyDialog dialog2, dialog3, dialog4, dialog5, dialog6;

	private BottomDialog bottomDialog;

	private MyRelativelayout mrl_title;

	/**
	 * Set to true only after a cropped picture is saved, and reset after a successful upload;
	 * commitParentinfo reads it to decide whether to chain the picture upload after the text
	 * update.
	 */
	private Boolean ischange=false;

	/**
	 * Profile from the intent extra "info"; initData reads its fields directly, so the caller must
	 * supply it.
	 */
	private MessageCode.Message info;

	private String identity;

	private MessageCode  messageCode;

	private TextView tv_equepmentid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.editparentinfos);

		initUI();

		initData();
	}

	private void initUI() {

		rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);

		rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);

		rl_realname = (RelativeLayout) findViewById(R.id.rl_realname);

		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);

		rl_address = (RelativeLayout) findViewById(R.id.rl_address);

		rl_identity = (RelativeLayout) findViewById(R.id.rl_identity);

		mrl_title = (MyRelativelayout) findViewById(R.id.mrl_title);

		iv_detail_head = (ImageView) findViewById(R.id.iv_detail_head);

		tv_nick = (TextView) findViewById(R.id.tv_nick);

		tv_realname = (TextView) findViewById(R.id.tv_realname);

		tv_identity = (TextView) findViewById(R.id.tv_identity);

		tv_birthday = (TextView) findViewById(R.id.tv_birthday);

		tv_address = (TextView) findViewById(R.id.tv_address);

		bt_finish=(Button) findViewById(R.id.bt_finish);
		bt_finish.setOnClickListener(this);

		rl_icon.setOnClickListener(this);

		rl_nick.setOnClickListener(this);

		rl_realname.setOnClickListener(this);

		rl_birthday.setOnClickListener(this);

		rl_address.setOnClickListener(this);

		rl_identity.setOnClickListener(this);
	}

	public void initData() {

		mrl_title.finish(this);

		mrl_title.setText("修改信息");

		// Cached JSON under the key "identity" (empty string when absent); its parsed data list
		// maps each relatename to the relateid the server expects.
		identity = sp.getString("identity", "");

		messageCode = SolverJson.solverJson(identity);


		info = (MessageCode.Message) getIntent().getSerializableExtra("info");

		// The xUtils image loader fills the head picture asynchronously from the profile's
		// headpic.
		x.image().bind(iv_detail_head, info.headpic,
				ObjectUtils.getImageOptions());

		tv_nick.setText(info.nickname);

		tv_realname.setText(info.username);

		tv_identity.setText(info.relatename);

		tv_birthday.setText(info.birthday);

		tv_address.setText(info.address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bt_finish:

				commitParentinfo();

				break;

			case R.id.rl_icon:

				// Choosing a new head picture begins here; the picture comes back through
				// onActivityResult, and a camera shot is found again by
				// BottomDialog.photoFileName.
				bottomDialog = new BottomDialog(EditParentInfoActivity.this, null, null);

				break;

			case R.id.rl_nick:// 昵称

				// Each editor dialog is created on first tap and reused, and commitParentinfo
				// later reads the edited value back from the TextView passed to it; nickname and
				// real name both use mode 0.
				if (dialog2 == null) {

					dialog2 = new MyDialog(EditParentInfoActivity.this, 0,
							tv_nick);

				}

				dialog2.show();

				break;

			case R.id.rl_realname:// 真实姓名

				if (dialog4 == null) {

					dialog4 = new MyDialog(EditParentInfoActivity.this, 0,
							tv_realname);

				}

				dialog4.show();

				break;

			case R.id.rl_identity:// 身份

				if (dialog6 == null) {

					dialog6 = new MyDialog(EditParentInfoActivity.this, 1,

							tv_identity);
				}

				dialog6.show();
				break;

			case R.id.rl_birthday:// 生日

				if (dialog3 == null) {

					dialog3 = new MyDialog(EditParentInfoActivity.this, 2,

							tv_birthday);
				}

				dialog3.show();
				break;

			case R.id.rl_address:// 地址

				// The window is dimmed to alpha 0.5 while the popup shows; the dismiss listener
				// below sets it back to 1.0.
				WindowManager.LayoutParams lp1 = getWindow().getAttributes();
				lp1.alpha = 0.5f;

				AddressPopWin addressPopWin = new AddressPopWin(
						EditParentInfoActivity.this, provinceid, cityid,
						areaid, proStr, cityStr, areaStr,
						new AddressPopWin.AddressCallback() {
							@Override
							public void addresscallBack(String rpro, String rcit,
														String rare, String rname, String prst,
														String cist, String arst) {
								// Only the display name rname reaches the server, through
								// tv_address's text; the ids and names are kept for reopening the
								// popup.
								tv_address.setText(rname);

								provinceid = rpro;
								cityid = rcit;
								areaid = rare;
								proStr = prst;
								cityStr = cist;
								areaStr = arst;
							}
						});

				addressPopWin.showAtLocation(tv_address, Gravity.CENTER, 0, 0);

				getWindow().setAttributes(lp1);

				addressPopWin
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {

								WindowManager.LayoutParams lp2 = getWindow()
										.getAttributes();

								lp2.alpha = 1.0f;

								getWindow().setAttributes(lp2);

							}
						});
				break;
		}
	}

	public void commitParentinfo(){

		String nickname=tv_nick.getText().toString();

		String realname =tv_realname.getText().toString();

		String identity=tv_identity.getText().toString();
		// Defaults to 1 when messageCode is null or no relatename equals the shown identity; with
		// duplicate names the last match wins, e.g. data [{A,2},{B,5}] with identity B gives 5.
		int relateid=1;
		for (int i = 0; messageCode != null && i < messageCode.data.size() ; i++) {
			if (messageCode.data.get(i).relatename.equals(identity)){
				relateid=messageCode.data.get(i).relateid ;
			}
		}

		String birthday =tv_birthday.getText().toString();

		String address =tv_address.getText().toString();

		// The loading dialog stays open across both requests; every success and failure path below
		// dismisses it or passes it to loadonFailure.
		dialog = showDialog(this,"正在修改");

		RequestParams params=new RequestParams("http://api.appserver.example:8090/api/parent_updateinfo.do?systemtype=1");
		params.addBodyParameter("userid", info.userid);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("username", realname);
		params.addBodyParameter("relateid", relateid+"");
		params.addBodyParameter("birthday", birthday);
		params.addBodyParameter("address", address);
		params.addBodyParameter("sessionid", sessionid);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				MessageCode messageCode=SolverJson.solverJson(result);
				HttpCodeSolver.helper(EditParentInfoActivity.this, messageCode);

				// Code 1 means the text update succeeded; if a picture changed, the same dialog
				// gets new text and the upload runs, otherwise the screen closes with RESULT_OK.
				if (messageCode.code==1){
					if (ischange){

						tv_dialoginfo.setText("正在上传图片");

						upLoadData();

					}else {

						dialog.dismiss();

						setResult(RESULT_OK);

						finish();
					}
				}else {
					dialog.dismiss();
				}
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
	 * Runs only after a successful profile update with ischange true, so file is the picture
	 * setPicToView saved; setMultipart sends it as a file part named image.
	 */
	public void upLoadData() {

		RequestParams params = new RequestParams("http://api.appserver.example:8090/api/parent_uploadheadpic.do?systemtype=1");
		params.addBodyParameter("userid", info.userid);
		params.addBodyParameter("sessionid", sessionid);
		params.addBodyParameter("image", file);
		params.setMultipart(true);

		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				MessageCode messagecode=SolverJson.solverJson(result);
				HttpCodeSolver.helper(EditParentInfoActivity.this, messagecode);

				if (messagecode.code==1){
					// Cleared so a later commit on this screen does not upload the same picture
					// again.
					ischange=false;
					dialog.dismiss();

					setResult(RESULT_OK);

					finish();

				}else {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dialog.dismiss();
				MyToast.toast("上传失败");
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
	 * Request codes that let onActivityResult tell gallery, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:

				// When the user backs out of the gallery, data is null; the NullPointerException
				// is caught and no crop starts.
				try {
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				break;

			case PHOTO_REQUEST_CUT:
				// The crop step returns null data when cancelled, and then the current picture is
				// kept.
				if (data != null)
					setPicToView(data);
				break;

			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera wrote to BottomDialog.photoFileName under the external storage root,
				// so the file is rebuilt from that name and sent to the crop step.
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ BottomDialog.photoFileName);
				startPhotoZoom(Uri.fromFile(temp));

				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a square 200×200 bitmap returned inline ("return-data"), which
		// setPicToView reads from the result's "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");

			Bitmap roundBitmap = UIUtils.toRoundBitmap(photo); // 显示用的圆形图片，保存的仍是原图

			iv_detail_head.setImageDrawable(new BitmapDrawable(null, roundBitmap));

			// The original bitmap is saved under a timestamped name, and the returned path becomes
			// the file that upLoadData sends.
			String urlpath = FileUtil.saveFile(this, getPhotoFileName(), photo);

			ischange=true;
			file=new File(urlpath);

		}
	}

	/**
	 * The quoted 'IMAGE' is a literal, so names look like IMAGE_yyyyMMdd_HHmmss.jpg; two pictures
	 * saved in the same second get the same name.
	 */
	private String getPhotoFileName() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMAGE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
