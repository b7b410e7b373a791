/*
 * Second step of parent sign-up: the login number, password and message_code arrive in the
 * launching intent, and the user adds a nickname, a relation and a birthday before registering.
 * The relation list comes from the "identity" preference when present, otherwise from the server.
 * Either way solverJson turns it into the spinner's entries. The spinner position becomes the
 * relation id that is sent, so the list order must line up with the server's ids. On a success
 * code, after at least about one second of loading display, the server message is toasted and
 * killAllActivity is called.
 */
package com.zendania.xjkb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MD5Utils;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.ArrayList;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DetailInfoActivity extends BaseActivity {

	private Button bt_finish;
	private DatePicker today;
	private TextView et_date;
	private EditText et_nickname;
	private ArrayList<String> nicklist;
	private SharedPreferences sp;
	private MessageCode message;
	/**
	 * Loading dialog used by the register callbacks; showDialog replaces it with a new instance on
	 * each call.
	 */
	private Dialog dialog;
	private String nickname;
	private String date;
	private int identityPosition;
	private MyRelativelayout mrl_layout;
	private Spinner spinner;
	private String number;
	private String password;
	private String message_code;
	private String nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailinfo);
		sp = ShareedPreferencesUtils.getSp();
		initUI();
		initData();
	}

	private void initUI() {
		mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_nickname.requestFocus();
		et_date = (TextView) findViewById(R.id.et_date);
		spinner = (Spinner) findViewById(R.id.spinner);
	}

	private void initData() {
		mrl_layout.finish(this);
		mrl_layout.setText("请填写您的个人信息");
		// All three extras are required, and getExtras() must not return null.
		number = (String) getIntent().getExtras().get("number");
		// Only the output of MD5Utils.encode is kept in a field, not the password text from the
		// intent.
		password = MD5Utils.encode((String) getIntent().getExtras().get(
				"password"));
		message_code = (String) getIntent().getExtras()
				.get("message_code");
		long identityTime = sp.getLong("identityTime", 0);
		String cacheJson = sp.getString("identity", "");
		// With nothing cached the list is fetched; otherwise the cached JSON fills the spinner
		// without a request.
		if (cacheJson.equals("")) {
			getDataFromServer();
		} else {
			solverJson(cacheJson);
		}
		bt_finish_ClickListener();
		et_date_ClickListener();
	}

	/**
	 * The reply is cached only when its code is 1, but solverJson runs on it regardless, leaving
	 * an empty spinner for any other code.
	 */
	public void getDataFromServer() {
		RequestParams entity = new RequestParams(
				"http://api.service.example:8090/api/parent_listrelate.do?systemtype=1");
		x.http().post(entity, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				System.out.println("身份信息：    》" + result);
				MessageCode solverJson = SolverJson.solverJson(result);
				if (solverJson.code == 1) {
					sp.edit().putString("identity", result).commit();
				}
				solverJson(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), null);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	public void solverJson(String result) {
		MessageCode solverJson = SolverJson.solverJson(result);
		// A fresh list on each call, so a later call replaces the entries rather than appending to
		// them.
		nicklist = new ArrayList<>();
		if (solverJson.code == 1) {
			for (int i = 0; i < solverJson.data.size(); i++) {
				nicklist.add(solverJson.data.get(i).relatename);
			}
		}
		ArrayAdapter<String> nickadapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, R.id.tv_nick, nicklist);
		spinner.setAdapter(nickadapter);
	}

	/**
	 * Builds a loading dialog that ignores outside touches, shows the given text and stores it in
	 * the dialog field.
	 */
	public void showDialog(String dialoginfo) {
		dialog = new Dialog(this, R.style.dialog); // 创建自定义样式dialog
		View view = View.inflate(this, R.layout.loading_dialog, null);
		TextView tv_dialoginfo = (TextView) view
				.findViewById(R.id.tv_dialoginfo);
		tv_dialoginfo.setText(dialoginfo);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
	}

	public void bt_finish_ClickListener() {
		bt_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelectedItemPosition returns -1 when nothing is selected, for example when
				// the relation list is empty.
				identityPosition = spinner.getSelectedItemPosition();
				nickname = et_nickname.getText().toString().trim();
				date = et_date.getText().toString().trim();
				if (identityPosition == -1 || date.isEmpty()
						|| nickname.isEmpty()) {
					// Checked in the order nickname, identity, date, so one tap shows at most one
					// toast.
					if (nickname.isEmpty()) {
						MyToast.toast("请填写昵称!");
					} else if (identityPosition == -1) {
						MyToast.toast("请选择身份！");
					} else if (date.isEmpty()) {
						MyToast.toast("请选择生日!");
					}
				} else {
					showDialog("正在注册，请稍后");
					final long start = System.currentTimeMillis();
					// Positions start at 0 and relation ids at 1, so the first entry is sent as
					// relateid "1".
					int id = identityPosition + 1;
					RequestParams entity = new RequestParams(
							"http://api.service.example:8090/api/register_parent.do?systemtype=1");
					entity.addBodyParameter("loginname", number);
					entity.addBodyParameter("loginpwd", password);
					entity.addBodyParameter("nickname", nickname);
					entity.addBodyParameter("relateid", "" + id);
					entity.addBodyParameter("birthday", date);
					entity.addBodyParameter("message_code", message_code);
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
							System.out.println(result);
							final long end = System.currentTimeMillis();
							final MessageCode jsonresult = solverJsonRegister(result);
							UIUtils.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									// On any other code the dialog just closes, with no message
									// from this class.
									if (jsonresult.code == 1) {
										MyToast.toast(jsonresult.msg);
										startLoginActivity();
									}
								}
							}, 1000 - (end - start));
						}
					});
				}
			}
		});
	}

	/**
	 * Calls killAllActivity 500 ms after the success toast has been posted.
	 */
	public void startLoginActivity() {
		UIUtils.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				killAllActivity();
			}
		}, 500);
	}

	public MessageCode solverJsonRegister(String json) {
		Gson gson = SimpleUtils.getgson();
		return gson.fromJson(json, MessageCode.class);
	}

	public void et_date_ClickListener() {
		et_date.setOnClickListener(new View.OnClickListener() {
			private Button bt_finish_dialog;

			@Override
			public void onClick(View v) {
				// Builds a new date dialog on each tap; the local dialog here is that date dialog,
				// not the loading-dialog field.
				AlertDialog.Builder builder = new AlertDialog.Builder(DetailInfoActivity.this);
				final AlertDialog dialog = builder.create();
				View dialogView = View.inflate(DetailInfoActivity.this,
						R.layout.dialog_data, null);
				// today always refers to the picker of the most recently opened date dialog.
				today = (DatePicker) dialogView.findViewById(R.id.today);
				bt_finish_dialog = (Button) dialogView
						.findViewById(R.id.bt_finish);
				dialog.setView(dialogView);
				dialog.show();
				bt_finish_dialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int year = today.getYear();
						// DatePicker months are 0-based, so January (0) is written as 1. The
						// fields are joined with "-" without zero padding, so month 3, day 5 ends
						// in "-3-5".
						int month = today.getMonth() + 1;
						int dayOfMonth = today.getDayOfMonth();
						et_date.setText(year + "-" + month + "-" + dayOfMonth);
						dialog.dismiss();
					}
				});
			}
		});
	}
}
