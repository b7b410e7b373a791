/*
 * Shows the logged-in user's family members in a list: first from JSON cached in cacheSp, then
 * from a POST to the server. onCreate calls initData, which queues a message to handler. The
 * handler inflates the layout and either loads at once (nothing cached) or shows the cached list
 * and then refetches. loadParentData parses the reply and reorders it through pixu into data1,
 * which the adapter holds by reference. It rewrites the cache only when the reply text differs
 * from the cached one. Rows expand or collapse on tap, offer an edit popup on long press, and a
 * successful edit triggers a reload.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.animation.QVAnimation;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.loadingAnimation.QLoadingIndicatorView;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.LoadDataStateView;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.MySwipeRefreshLayout;

import java.util.ArrayList;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NParentsInfosActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
	private String peopleinfo;
	/**
	 * data keeps the parsed entries in server order, data1 holds the same entries reordered by
	 * pixu and is the list the adapter shows, and data2 is scratch space for pixu.
	 */
	private ArrayList<MessageCode.Message> data,data1,data2;
	private MyAdapter adapter;
	private MySwipeRefreshLayout mMySwipeRefreshLayout;
	private  ImageButton ib_message_record;
	private RecyclerView mRecyclerView;
	private QVAnimation animation;
	private MyRelativelayout mMyRelativelayout;
	private LoadDataStateView mLoadDataStateView;
	/**
	 * When true, loadParentData shows refreshing_view, and a changed reply also re-saves the first
	 * entry's head picture and nickname; each finished or failed request sets it back to false.
	 */
	private Boolean requestRefresh=false;
	/**
	 * ismain is copied from the current user's own entry in pixu and limits which rows the
	 * long-press popup lets you edit; windowwidth is filled on the first long press and reused.
	 */
	private int windowwidth,ismain,type;
	private QLoadingIndicatorView refreshing_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initListener();
	}
	
	/**
	 * The layout is inflated only here, after initData has queued its message, so no view field is
	 * set until this runs.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setContentView(R.layout.activity_nparentsinfo_layout);
			initUI();
			mLoadDataStateView.setSupernatantView(mMySwipeRefreshLayout);
			mMyRelativelayout.finish(NParentsInfosActivity.this);
			// What 0 means nothing was cached, so the request runs with no list yet; otherwise the
			// cached list is shown first and requestRefresh makes the follow-up request show the
			// indicator.
			if(msg.what==0){
				loadParentData();
			}else {
				mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
				mMyRelativelayout.setText("家庭成员信息(" + data.size() + ")");
				adapter=new MyAdapter(data1);
				mRecyclerView.setAdapter(adapter);
				requestRefresh=true;
				loadParentData();
			}
		}
	};
	
	private void initUI() {
		refreshing_view=(QLoadingIndicatorView) this.findViewById(R.id.refreshing_view);
		mMyRelativelayout=(MyRelativelayout)this.findViewById(R.id.mrl);
		mLoadDataStateView=(LoadDataStateView)this.findViewById(R.id.ldsv);
		mMySwipeRefreshLayout=(MySwipeRefreshLayout) this.findViewById(R.id.msrl);
		mRecyclerView=(RecyclerView)this.findViewById(R.id.mrcl);
		ib_message_record=(ImageButton)this.findViewById(R.id.ib_message_record);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mMySwipeRefreshLayout.setOnRefreshListener(this);
		ib_message_record.setOnClickListener(this);
		mMySwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_green_light);
		// The state view's retry action reruns the same request.
		mLoadDataStateView.setTryRequesetListener(new LoadDataStateView.TryRequesetListener(){
			@Override
			public void tryRequestData() {
				loadParentData();
			}
		});
	}

	private void initData() {
		// The key joins a fixed prefix with userid, so each user has a separate cached reply; an
		// empty string means nothing is cached.
		peopleinfo=cacheSp.getString("peopleinfo"+userid, "");
		if(peopleinfo.equals("")){
			handler.sendEmptyMessage(0);
		}else{
			MessageCode messagecode=SolverJson.solverJson(peopleinfo);
			// Only a cached reply with code 1 fills data and data1; message 1 is sent either way.
			if(messagecode.code==1){
				data=messagecode.data;
				pixu(messagecode);
			}
			handler.sendEmptyMessage(1);
		}
	}

	private void initListener() {
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ib_message_record:
			startActivity(new Intent(this,MessagesActivity.class));
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadParentData();
	}

	private void loadParentData() {
		if(requestRefresh){
			refreshing_view.setVisibility(View.VISIBLE);
		}
		RequestParams params=new RequestParams("http://api.host.example:8090/api/parent_familyparent.do?systemtype=1");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("sessionid", sessionid);
		// Connection attempt gives up after 8000 ms, which lands in onError.
		params.setConnectTimeout(8000);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mMySwipeRefreshLayout.setRefreshing(false);
				refreshing_view.setVisibility(View.GONE);
				mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
				MessageCode messagecode=SolverJson.solverJson(result);
				// The reply's code is passed to HttpCodeSolver before the list is read.
				HttpCodeSolver.helper(NParentsInfosActivity.this, messagecode);
				data=messagecode.data;
				mMyRelativelayout.setText("家庭成员信息(" + data.size() + ")");
				// pixu refills data1 in place, so an adapter already bound to data1 sees the new
				// order after notifyDataSetChanged without being replaced.
				pixu(messagecode);
				// Compared with the JSON read by initData when the activity opened; an identical
				// reply leaves the cache, the adapter and the stored profile untouched.
				if(!result.equals(peopleinfo)){
					if(messagecode.code==1){
						cacheSp.edit().putString("peopleinfo"+userid, result).commit();
						if(adapter==null){
							adapter=new MyAdapter(data1);
							mRecyclerView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else if(messagecode.code==6){
						mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
					if(requestRefresh){
						// pixu puts the current user's own entry first, so element 0 is that entry
						// when it exists; its headpic is stored under the phone value as key and
						// its nickname under "nickname".
						MessageCode.Message message=data1.isEmpty()?null:data1.get(0);
						String phone=sp.getString("phone", "");
						sendBroadcast(new Intent("com.zendania.xjkb.updatatouxinag"));
						if(message!=null){
			    			sp.edit().putString(phone, message.headpic).commit();
			    			sp.edit().putString("nickname", message.nickname).commit();
			    		}
					}
				}
				requestRefresh=false;
			}

			@Override
			public void onError(Throwable throwable, boolean is) {
				UIUtils.loadonFailure(throwable.toString(), null);
				// A failure hides the indicator and shows the error state, whose retry action
				// calls loadParentData again.
				refreshing_view.setVisibility(View.GONE);
				mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_ERRE);
				requestRefresh=false;
			}

			@Override
			public void onCancelled(CancelledException cancelledException) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	
	/**
	 * Binds each family entry to an expandable card; row state lives in each entry's isspread so
	 * it survives view recycling.
	 */
	public class MyAdapter extends RecyclerView.Adapter{
		private MessageCode.Message message;
		ArrayList<MessageCode.Message> data;
		MyAdapter(ArrayList<MessageCode.Message> data) {
			this.data = data;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=LayoutInflater.from(NParentsInfosActivity.this).inflate(R.layout.parentinfos, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			// The message field is overwritten on every bind, so the listeners below read
			// data.get(position) instead.
			message=data.get(position);
			final MyViewHolder mholder=(MyViewHolder) holder;
			x.image().bind(mholder.iv_detail_head, message.headpic,ObjectUtils.getImageOptions());
			mholder.tv_nick.setText(message.nickname);
			mholder.tv_nick2.setText(message.nickname);
			mholder.tv_realname.setText(message.username);
			mholder.tv_identity.setText(message.relatename);
			mholder.tv_birthday.setText(message.birthday);
			mholder.tv_address.setText(message.address);
			// A recycled view may come from a row in the other state, so the height is reset from
			// isspread: 298 when expanded, 71 when collapsed.
			if (message.isspread) {
				mholder.fill_ll.getLayoutParams().height = UIUtils
						.dip2px(298);
				mholder.fill_ll.requestLayout();
			} else {
				mholder.fill_ll.getLayoutParams().height = UIUtils
						.dip2px(71);
				mholder.fill_ll.requestLayout();
			}
			mholder.rl_icon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 int height = mholder.fill_ll.getHeight();
					 if(animation==null){
						 animation=new QVAnimation();
					 }
					 // 80 lies between the collapsed 71 and expanded 298 heights and so tells the
					 // two states apart; a height of exactly 80 starts nothing. One QVAnimation
					 // instance is shared by all rows.
					 if (height < UIUtils.dip2px(80)) {
						animation.setInterpolator(new BounceInterpolator());
						animation.setVHW(mholder.fill_ll, UIUtils.dip2px(71),
					        UIUtils.dip2px(298));
						mholder.fill_ll.startAnimation(animation);
						data.get(position).isspread = true;
					 }else if (height > UIUtils.dip2px(80)){
				        animation.setInterpolator(new DecelerateInterpolator());
				        animation.setVHW(mholder.fill_ll, UIUtils.dip2px(298),
					     UIUtils.dip2px(71));
						mholder.fill_ll.startAnimation(animation);
						data.get(position).isspread = false;
					}
				}
			});
			mholder.rl_icon.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							 if (windowwidth==0) {
								 windowwidth=getWindowManager().getDefaultDisplay().getWidth();
								}
							 View mPopWindowView = LayoutInflater.from(NParentsInfosActivity.this)
										.inflate(R.layout.popupwindow_layout,null);
								final Button bt_xg=(Button) mPopWindowView.findViewById(R.id.bt_xiugai);
								Button button=(Button) mPopWindowView.findViewById(R.id.bt_delete); 
								final PopupWindow mPopWindow = new PopupWindow(mPopWindowView,
										UIUtils.dip2px(150),UIUtils.dip2px(90),true);
								mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								mPopWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
								// The x offset centres the 150-wide popup: with windowwidth 1080
								// and dip2px(150) returning 450, the offset is (1080-450)/2 = 315;
								// the y offset lifts it by dip2px(50).
								mPopWindow.showAsDropDown(mholder.rl_icon, (windowwidth-UIUtils.dip2px(150))/2, -UIUtils.dip2px(50));
								// With ismain equal to 1, only the row at position 0 gets a
								// working edit button and the others show it greyed with no
								// listener; with any other ismain every row is editable.
								if (ismain==1&&position!=0) {
									bt_xg.setTextColor(Color
										.parseColor("#77ffffff"));
								}else {
									bt_xg.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(NParentsInfosActivity.this,
													EditParentInfoActivity.class);
											intent.putExtra("parentchild", 0);
											intent.putExtra("info", data.get(position));
											// The chosen entry is sent as "info" with request code
											// 0; onActivityResult reloads when the editor returns
											// RESULT_OK.
											startActivityForResult(intent, 0);
											overridePendingTransition(R.anim.animation_into,R.anim.animation_budong);
											mPopWindow.dismiss();
										}
									});
								}
							return true;
						}
					});
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}
	
	/**
	 * Puts entries whose userid equals the current userid first and keeps the rest in their
	 * original order. For example, server order [A, B, C] with only B matching gives data1 [B, A,
	 * C].
	 */
	public void pixu(MessageCode messagecode){
		if(data1==null){
			data1=new ArrayList<MessageCode.Message>();
			data2=new ArrayList<MessageCode.Message>();
		}
		// Removing a list's own elements empties it while keeping the same object the adapter
		// holds.
		data1.removeAll(data1);
		data2.removeAll(data2);
		for(int i=0;i<data.size();i++){
			MessageCode.Message message=data.get(i);
			if(message.userid.equals(userid)){
				data1.add(message);
				// If several entries match, ismain comes from the last one.
				ismain=message.ismain;
			}else{
				data2.add(message);
			}
		}
		data1.addAll(data2);
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_nick, tv_nick2, tv_realname, tv_identity,tv_birthday,tv_address;
		public ImageView iv_detail_head;
		public RelativeLayout rl_icon;
		public LinearLayout fill_ll;

		public MyViewHolder(View itemView) {
			super(itemView);
			iv_detail_head = (ImageView) itemView.findViewById(R.id.iv_detail_head);
			tv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
			tv_nick2 = (TextView) itemView.findViewById(R.id.tv_nick2);
			tv_realname = (TextView) itemView.findViewById(R.id.tv_realname);
			tv_identity = (TextView) itemView.findViewById(R.id.tv_identity);
			tv_birthday= (TextView) itemView.findViewById(R.id.tv_birthday);
			tv_address= (TextView) itemView.findViewById(R.id.tv_address);
			rl_icon = (RelativeLayout) itemView.findViewById(R.id.rl_icon);
			fill_ll=(LinearLayout)itemView.findViewById(R.id.fill_ll);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reloads with the indicator, whatever the request code.
		if (resultCode == RESULT_OK) {
			requestRefresh=true;
			loadParentData();
		}
	}
	
}
