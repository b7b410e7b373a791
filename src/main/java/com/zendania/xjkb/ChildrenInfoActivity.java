/*
 * Collects a child's name, sex, birthday and an optional device on one form, and registers the
 * child for the logged-in parent. onCreate loads the cached unbound-device list and the caller's
 * type code. commintData then validates the fields, maps the chosen device id to a machine id and
 * posts the add request. On a success code, getData fetches the parent's children, caches that
 * reply and returns the outcome to the caller according to type. The loading dialog opened in
 * commintData is dismissed on every success path of this chain.
 */
package com.zendania.xjkb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.BottomDialog;
import com.zendania.xjkb.view.MyDialog;
import com.zendania.xjkb.view.MyRelativelayout;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 填写小孩的基本信息并提交添加小孩
 * 
 */
public class ChildrenInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_equepmentId;
	private TextView tv_username;
	private MyDialog dialog5;
	private MyDialog dialog4;
	private MyDialog dialog3;
	/**
	 * Parsed form of the cached unbound-device JSON; commintData searches its data list to turn a
	 * device id into a machine id.
	 */
	private MessageCode solverJson;
	private Button bt_finish;
	private TextView tv_usersex;
	private TextView tv_userbirthday;
	private String unbindchildeq;
	/**
	 * Per-user preference store; the network callbacks below write their raw replies into it.
	 */
	private SharedPreferences cacheSp;
	private ImageView iv_detail_head;
	private EditText tv_inname;
	private MyRelativelayout mrl_layout;
	private int type;// 98 表示添加成功后返回 RESULT_OK，99 表示返回小孩列表数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_children_info);
		// Both the cache file and the key read next are keyed by userid.
		cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
		unbindchildeq = cacheSp.getString("unbindchildeq" + userid, "");
		solverJson = SolverJson.solverJson(unbindchildeq);
		// The caller must supply an integer "type" extra, because unboxing a missing extra throws
		// a NullPointerException.
		type = (Integer) getIntent().getExtras().get("type");
		initView();
		initData();
	}

	private void initView() {
		mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
		mrl_layout.finish(this);
		mrl_layout.setText("请填写你孩子的信息");
		tv_equepmentId = (TextView) findViewById(R.id.tv_equepmentId);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_usersex = (TextView) findViewById(R.id.tv_userxingbie);
		tv_userbirthday = (TextView) findViewById(R.id.tv_userbirthday);
		bt_finish = (Button) findViewById(R.id.bt_finish);
	}

	private void initData() {
		bt_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commintData();
			}
		});
	}

	/**
	 * Reads the form, turns the fields into request values and posts the add-child call; nothing
	 * is sent unless name, sex and birthday are all non-empty.
	 */
	public void commintData() {
		String equepmentid = tv_equepmentId.getText().toString();
		// Stays null when no device is shown or no cached entry matches, and is still passed to
		// addBodyParameter below.
		String machineid = null;
		if (!TextUtils.isEmpty(equepmentid)) {
			// The scan has no break, so if several entries share the device id, the last match
			// supplies the machine id.
			for (int i = 0; i < solverJson.data.size(); i++) {
				MessageCode.Message message = solverJson.data.get(i);
				System.out.println("机器id：" + solverJson);
				if (message.deviceid.equals(equepmentid)) {
					machineid = message.machineid;
				}
			}
		}
		String username = tv_username.getText().toString();
		String sex = tv_usersex.getText().toString();
		// Maps the picker labels to one-character values: "男宝贝" becomes "男". Any other text is
		// sent unchanged.
		if (sex.equals("男宝贝")) {
			sex = "男";
		} else if (sex.equals("女宝贝")) {
			sex = "女";
		}
		String birthday = tv_userbirthday.getText().toString();
		// machineid is not part of this check, so a child can be added without a device.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(sex) && !TextUtils.isEmpty(birthday)) {
			showDialog(this, "正在添加");
			RequestParams entity = new RequestParams("http://api.service.example:8090/api/parent_addchild.do?systemtype=1");
			entity.addBodyParameter("userid", userid);
			entity.addBodyParameter("username", username);
			entity.addBodyParameter("sex", sex);
			entity.addBodyParameter("birthday", birthday);
			entity.addBodyParameter("machineid", machineid);
			entity.addBodyParameter("sessionid", sessionid);
			// The post is asynchronous, so these callbacks run after commintData has returned.
			x.http().post(entity, new CommonCallback<String>() {

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					UIUtils.loadonFailure(ex.toString(), dialog);
					Log.e("liucheng", ex.toString());
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onSuccess(String result) {
					Log.e("liucheng", result);
					com.zendania.xjkb.bean.MessageCode messageCode = SimpleUtils
							.getgson().fromJson(result,
									com.zendania.xjkb.bean.MessageCode.class);
					HttpCodeSolver.helper(ChildrenInfoActivity.this,
							messageCode);
					// Code 1 means success: the dialog stays open while getData continues the
					// chain. Any other code closes it and leaves the form for another try.
					if (messageCode.code == 1) {
						getData();
					} else {
						dialog.dismiss();
					}
				}
			});
		} else {
			// Same order as the check above, so only the first empty field is reported.
			if (TextUtils.isEmpty(username)) {
				MyToast.toast("小孩姓名不能为空");
			} else if (TextUtils.isEmpty(sex)) {
				MyToast.toast("小孩性别不能为空");
			} else if (TextUtils.isEmpty(birthday)) {
				MyToast.toast("小孩生日不能为空");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_children_device:
			// A new BottomDialog is built on every tap and receives tv_equepmentId, the field
			// commintData reads the device id from.
			BottomDialog bottomdialog = new BottomDialog(this, tv_equepmentId,
					null);
			break;
		case R.id.rl_childname:
			if (dialog3 == null) {
				dialog3 = new MyDialog(this, 0, tv_username);
			}
			dialog3.show();
			break;
		case R.id.rl_xingbie:
			if (dialog5 == null) {
				dialog5 = new MyDialog(this, 3, tv_usersex);
			}
			dialog5.show();
			break;
		case R.id.rl_brithday:
			if (dialog4 == null) {
				dialog4 = new MyDialog(this, 2, tv_userbirthday);
			}
			dialog4.show();
			break;
		}
	}

	/**
	 * Fetches the family child list and caches the raw reply under "chillsinfo" plus userid. It
	 * then shows the reply's msg in a MyDialog whose button closes both that dialog and this
	 * activity.
	 */
	private void loadData() {
		RequestParams entity = new RequestParams("http://api.service.example:8090/api/parent_familychild2.do?systemtype=1");
		entity.addBodyParameter("userid", userid);
		entity.addBodyParameter("sessionid", sessionid);
		x.http().post(entity, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				dialog.dismiss();
				System.out.println(result);
				MessageCode messagecode = SolverJson.solverJson(result);
				cacheSp.edit().putString("chillsinfo" + userid, result)
						.commit();
				final MyDialog tishi_dialog = new MyDialog(context, 6, null);
				tishi_dialog.getButtonFinish().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tishi_dialog.dismiss();
								finish();
							}
						});
				tishi_dialog.getTextView().setText(messagecode.msg);
				tishi_dialog.show();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), dialog);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * Second step after a successful add: fetches the parent's own children so the caller gets an
	 * up-to-date list.
	 */
	public void getData() {
		RequestParams entity = new RequestParams("http://api.service.example:8090/api/parent_own_child.do?systemtype=1");
		entity.addBodyParameter("userid", userid);
		entity.addBodyParameter("sessionid", sessionid);
		x.http().post(entity, new CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), dialog);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onSuccess(String result) {
				// Dismissed before the code check, so a non-1 code leaves the activity open with
				// no message from this class.
				dialog.dismiss();
				MessageCode messagecode = SolverJson.solverJson(result);
				if (messagecode.code == 1) {
					cacheSp.edit().putString("owerchilds", result).commit();
					// Type 98 only signals RESULT_OK, and 99 returns result code 2 with the raw
					// JSON in the "owerchilds" extra. Any other value finishes without setResult,
					// so the default RESULT_CANCELED is returned.
					if (type == 98) {
						MyToast.toast("添加成功");
						setResult(Activity.RESULT_OK);
					} else if (type == 99) {
						Intent intent = new Intent();
						intent.putExtra("owerchilds", result);
						setResult(2, intent);
					}
					finish();
				}
			}
		});
	}
}
