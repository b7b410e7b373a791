/*
 * Lets the user pick one kindergarten (type 0) or one class (type 1) from a list fetched by a POST
 * request, and hands the pick back to the calling screen. onCreate reads the intent extras, sets
 * the title and starts the fetch. The response fills data0 (the full list) and data (the list on
 * screen). The search text narrows data to a subset, while checkid always indexes into data0, so a
 * selection stays valid across filtering. finish() turns the chosen entry into an "id/name" result
 * with backtype 0, or backtype -1 when nothing was chosen.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.LoadDataStateView;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class KindergartenNameActivity extends BaseActivity {


	private MyRelativelayout mrl_kindergartenname;
	private EditText et_ss;
	private ListView lv_kindergartens;
	private TextView tv_sousuo;
	private LinearLayout rl_sousuo,ll_kindyname;
	private LoadDataStateView ldsv;
	/**
	 * Holds the "locationid" extra split on "/"; getKindersData reads entries 0, 1 and 2 as
	 * province, city and area codes, e.g. "a/b/c" gives ["a","b","c"].
	 */
	private String[] id;
	private RequestParams params;
	private MessageCode messagecode;
	/**
	 * data is what the adapter shows, data0 is the unfiltered server list and data2 the latest
	 * filtered subset; right after a fetch data and data0 are the same list object.
	 */
	private ArrayList<MessageCode.Message> data;
	private ArrayList<MessageCode.Message> data0;
	private ArrayList<MessageCode.Message> data2;
	/**
	 * Index into data0 of the selected entry, or -1 when none is selected; the confirm button and
	 * finish() both test for -1.
	 */
	private int type, checkid =- 1 ; 
	private Myadapter md;
	private String schoolid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kindergartenname_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initUI();
		initData();
		initListener();
	}
	private void initUI() {
		// The "type" extra must be present as an Integer, otherwise the cast or unboxing throws.
		type = (Integer) getIntent().getExtras().get("type");
		mrl_kindergartenname = (MyRelativelayout) findViewById(R.id.mrl_kindergartenname);
		et_ss = (EditText) findViewById(R.id.et_ss);
		lv_kindergartens = (ListView) findViewById(R.id.Lv_kindergartens);
		rl_sousuo = (LinearLayout) findViewById(R.id.rl_sousuo);
		tv_sousuo = (TextView) findViewById(R.id.tv_sousuo);
		ldsv = (LoadDataStateView) findViewById(R.id.ldsv);
		ll_kindyname = (LinearLayout) findViewById(R.id.ll_kindyname);
		ldsv.setSupernatantView(ll_kindyname);
	}
	
	private void initData() {
		if (type==0) {
			id = ((String) getIntent().getExtras().get("locationid")).split("/");
			mrl_kindergartenname.setText("请选择所在幼儿园");
		}else {
			schoolid = (String) getIntent().getExtras().get("schoolid");
			mrl_kindergartenname.setText("请选择所在班级");
			// The search bar is hidden in class mode because selectkindername only matches against
			// schoolname.
			rl_sousuo.setVisibility(View.GONE);
		}
		mrl_kindergartenname.finish(this);
		getKindersData();
	}
	
	private void initListener() {
		lv_kindergartens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping toggles the row's box; the index is taken from data0 rather than from
				// the position in data, so it still names the same entry after the filter changes
				// data.
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
				if (!cb.isChecked()) {
					cb.setChecked(true);
					checkid = data0.indexOf(data.get(position));
				}else if (cb.isChecked()){
					cb.setChecked(false);
					checkid = -1;
				}
				// Redrawing makes getView recompute every row's box from checkid, so a previously
				// checked row is cleared and only one entry ever shows as checked.
				md.notifyDataSetChanged();
			}
		});
		et_ss.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String trim = s.toString().trim();
				// Filtering needs the adapter, which exists only after a non-empty list has
				// arrived; clearing the text restores the full list.
				if (!trim.equals("")) {
					if (md!=null) {
						selectkindername(trim);
					}
				}else {
					if (md!=null) {
						data=data0;
						md.notifyDataSetChanged();
					}
				}
			}
		});
		ldsv.setTryRequesetListener(new LoadDataStateView.TryRequesetListener() {
			@Override
			public void tryRequestData() {
				getKindersData();
			}
		});
	}
	
	/**
	 * Rebuilds the subset from data0 on each call, so filters do not stack; matching is a
	 * case-sensitive substring test, e.g. "Sun" matches "Sunrise" but not "sunrise".
	 */
	public void selectkindername(String s) {
		data2 = new ArrayList<MessageCode.Message>();
		for (int i = 0; i < data0.size(); i++) {
			MessageCode.Message message = data0.get(i);
			if (message.schoolname.contains(s)) {
				data2.add(message);
			}
		}
		data=data2;
		if (md!=null) {
			md.notifyDataSetChanged();
		}
	}

	public void getKindersData() {
		// Type 0 posts the three location codes and type 1 posts the school id; sessionid is added
		// in both cases.
		if (type==0) {
			params = new RequestParams("http://api.school-library.example:8090/api/library_listschool.do?systemtype=1");
			params.addBodyParameter("provincecode", id[0]);
			params.addBodyParameter("citycode", id[1]);
			params.addBodyParameter("areacode", id[2]);
		}else if (type==1) {
			params = new RequestParams("http://api.school-library.example:8090/api/library_listschoolclass.do?systemtype=1");
			params.addBodyParameter("schoolid", schoolid);
		}
		params.addBodyParameter("sessionid", sessionid);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("kinders", result);
				messagecode = SolverJson.solverJson(result);
				HttpCodeSolver.helper(KindergartenNameActivity.this, messagecode);
				// Code 1 shows the list, and code 6 shows the empty state. An empty list in a code
				// 1 reply leaves md null, so search and taps stay inactive.
				if (messagecode.code == 1) {
					ldsv.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
					data = messagecode.data;
					data0=messagecode.data;
					if (data.size()!=0) {
						setAdapter();
					}
				}else if (messagecode.code == 6){
					ldsv.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), null);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
	public void click (View v){
		switch (v.getId()) {
		case R.id.tv_sousuo://搜索
			if (!et_ss.getText().toString().equals("")) {
				MyToast.toast("暂无信息");
			}else {
				MyToast.toast("请输入幼儿园名");
			}
			break;
		case R.id.bt:
			// Confirm closes only with a selection; otherwise the prompt names a kindergarten or a
			// class, depending on type.
			if (checkid!=-1) {
				finish();
			}else {
				if (type==0) {
					MyToast.toast("请选择幼儿园");
				}else if (type==1) {
					MyToast.toast("请选择班级");
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		if (checkid!=-1) {
			MessageCode.Message message = data0.get(checkid);
			if (type==0) {
				intent.putExtra("result", message.schoolid + "/" + message.schoolname);
			}else if (type==1) {
				intent.putExtra("result", message.classid + "/" + message.classname);
			}
			intent.putExtra("backtype", 0);
		}else {
			intent.putExtra("backtype", -1);
		}
		setResult(0, intent);
		super.finish();
	}

	public void setAdapter() {
		md = new Myadapter();
		lv_kindergartens.setAdapter(md);
	}
	
	/**
	 * Reads the activity's data field on each call, so reassigning data and notifying is enough to
	 * switch lists without a new adapter.
	 */
	public class Myadapter extends BaseAdapter{
		private ViewHolder holder;
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = View.inflate(KindergartenNameActivity.this, R.layout.kindergartenname_item_layout, null);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == 0) {
				holder.textView.setText(data.get(position).schoolname);
			}else if (type == 1) {
				holder.textView.setText(data.get(position).classname);
			}
			// Recycled row views keep their old box state, so it is set explicitly for each
			// position from checkid.
			if (checkid==data0.indexOf(data.get(position))) {
				holder.cb.setChecked(true);
			}else {
				holder.cb.setChecked(false);
			}
			return convertView;
		}
	}
	
	public class ViewHolder{
		public CheckBox cb;
		public TextView textView;
	}
	
}
