/*
 * Shows the profiles of the current user and related people, read from a per-user cache instead of
 * the network. Each onResume parses the JSON cached under "peopleinfo"+userid with SolverJson. It
 * then reorders the entries so those matching the logged-in userid come first, and refreshes
 * ListViewAdapter. Each row has an edit link that opens EditParentChildInfo with that entry.
 * Whether every row shows the link depends on the ismain value of the user's own entry.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.bean.PeopleInfosBean;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.ParentInfo;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 个人信息显示
 */
public class ParentInfoActivity extends BaseActivity implements View.OnClickListener {
	private MyRelativelayout mrl_layout;
	private View view;
	private ListView lv_parentinfo;

	private String userid;
	private String peopleinfos;
	private ImageView iv_detail_head;
	private ImageView iv_sex;
	private	ArrayList<PeopleInfosBean> list = new ArrayList<PeopleInfosBean>();
	private ArrayList<MessageCode.Message> data;
	private MessageCode messageCode;
	private ArrayList<MessageCode.Message> data1,data2;
	private MessageCode.Message message;
	private String identity;
	private SharedPreferences cacheSp;
	/**
	 * Copied from the last entry whose userid matches the logged-in user. The value 2 gives every
	 * row an edit listener.
	 */
	private int ismain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentinfo2);
		userid = sp.getString("userid", "");
		identity = sp.getString("identity", "");
		// sp is the inherited preferences holding login data. The cache store is separate for each
		// userid.
		cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
	}

	private void initView() {
		mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
		mrl_layout.finish(ParentInfoActivity.this);
		mrl_layout.setText("个人信息");
		lv_parentinfo = (ListView) findViewById(R.id.lv_parentinfo);
	}

	/**
	 * Does nothing when the cache is empty, so the list then has no adapter at all.
	 */
	private void initData() {
		String peopleinfo = cacheSp.getString("peopleinfo" + userid, "");
		if (!peopleinfo.equals("")) {
			messageCode = SolverJson.solverJson(peopleinfo);
			data = messageCode.data;
			if (data1 == null) {
				data1 = new ArrayList<MessageCode.Message>();
				data2 = new ArrayList<MessageCode.Message>();
			}
			// The lists are reused across resumes, so they are emptied first; without this,
			// entries would pile up on every onResume.
			data1.removeAll(data1);
			data2.removeAll(data2);
			// For example, with entries A (other), B (self), C (other), data1 becomes B and data2
			// becomes A, C.
			for (int i = 0; i < data.size(); i++) {
				message = data.get(i);
				if (message.userid.equals(userid)) {
					data1.add(message);
					ismain = message.ismain;
				} else {
					data2.add(message);
				}
			}
			// data1 now holds every entry in display order, which gives B, A, C for the example
			// above. data2 is only scratch space.
			data1.addAll(data2);
			// The adapter is created once and only notified on later resumes.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ListViewAdapter();
				lv_parentinfo.setAdapter(adapter);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private ListViewAdapter adapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is taken from messageCode.data. After the reorder it has the same size as
			// data1, which getView indexes.
			return messageCode.data.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from data1 in getView, so this method and getItemId return
			// placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView( int position, View view, ViewGroup parent) {
			final MessageCode.Message msg = data1.get(position);
			ViewHolder holder;
			// New rows are inflated through ParentInfo and cache their child views in a ViewHolder
			// tag. Recycled rows reuse that tag.
			if (view == null) {
				ParentInfo parentinfo = new ParentInfo(ParentInfoActivity.this, null, 0);
				view = parentinfo.getView();
				holder = new ViewHolder();
				holder.tv_nick = (TextView) view.findViewById(R.id.tv_nick);
				holder.tv_realname = (TextView) view.findViewById(R.id.tv_realname);
				holder.tv_identity = (TextView) view.findViewById(R.id.tv_identity);
				holder.tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
				holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
				holder.textView = (TextView) view.findViewById(R.id.tv_finish);
				holder.iv_detail_head = (ImageView) view.findViewById(R.id.iv_detail_head);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_nick.setText(msg.nickname);
			holder.tv_realname.setText(msg.username);
			holder.tv_identity.setText(msg.relatename);
			holder.tv_birthday.setText(msg.birthday);
			holder.tv_address.setText(msg.address);
			x.image().bind(holder.iv_detail_head, msg.headpic, ObjectUtils.getImageOptions());
			// Here the edit listener is set on every row, and the link's visibility is left
			// unchanged.
			if (ismain == 2) {
				holder.textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ParentInfoActivity.this, EditParentChildInfo.class);
						intent.putExtra("parentchild", 0);
						intent.putExtra("info", msg);
						UIUtils.startActivity(ParentInfoActivity.this, intent);
						
					}
				});
			} else {
				holder.textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
							Intent intent = new Intent(ParentInfoActivity.this, EditParentChildInfo.class);
							intent.putExtra("parentchild", 0);
							intent.putExtra("info", msg);
							UIUtils.startActivity(ParentInfoActivity.this, intent);
						
						
					}
				});
				// Otherwise only the first row shows the edit link. After the reorder that row is
				// the user's own entry.
				if (position == 0) {
					holder.textView.setVisibility(View.VISIBLE);
				} else {
					holder.textView.setVisibility(View.GONE);
				}

			}
			return view;
		}

		public class ViewHolder {
			public TextView tv_nick;
			public TextView tv_realname;
			public TextView tv_identity;
			public TextView tv_birthday;
			public TextView tv_address;
			public ImageView iv_detail_head;
			public TextView textView;
		}

	}

}
