/*
 * Shows the user's borrow orders as a paged list, where each order has its own nested list of
 * books, and lets the user cancel or pay an order depending on its status. initData shows a
 * loading pager and requests page 1. getborrowrecordData then fills the shared data list and
 * creates the adapter on the first successful load. Pull-to-refresh reloads page 1 and load-more
 * requests the next page, which the shared page counter tracks. Payment outcomes arrive through
 * resultcallback, which may post a server sync through postongCheck and then trigger a refresh.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendania.xjkb.alipay.utils.BasePayResultActivity;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.alipay.utils.PayResultCallBack;
import com.zendania.xjkb.alipay.utils.ResultBean;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.fragment.LibraryFragment;
import com.zendania.xjkb.pager.LoadDataPager;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRecyclerView;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as its own refresh listener and its own payment-result callback; onCreate registers the
 * callback before any view is set up.
 */
public class BorrowbookRecordActivity extends BasePayResultActivity implements SwipeRefreshLayout.OnRefreshListener,
        PayResultCallBack {

	private Context mContext;
	private MyRecyclerView rv_bookrecord;
	private MyRelativelayout mry_title;
	private FrameLayout fl_pagers;
	/**
	 * Holds the book list of whichever order row was bound most recently; each bind overwrites it.
	 */
	private List<MessageCode.Bookinfos> books;
	private Myadapter myadapter;
	private MySwipeRefreshLayout msrl_borrowbooksrecord;
	public HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	/**
	 * Orders from every page loaded so far, in order: a page-1 response replaces the contents and
	 * later pages append.
	 */
	private ArrayList<MessageCode.Message> data = new ArrayList<>();
	/**
	 * Last page number requested by load-more. A failed later page or a code 6 reply decrements
	 * it, so the next load-more asks for the same page again (e.g. 2 goes to 3, an error brings it
	 * back to 2).
	 */
	private int page = 1;
	/**
	 * Footer holder, created once in initData and handed to the recycler view after the first
	 * successful load.
	 */
	private MyViewHolderfoot holder;
	private LinearLayoutManager layoutManager;
	/**
	 * Either 0 or 1, added to the adapter's item count; showfootviewposition sets it.
	 */
	private int footcount = 0;
	private CompayUtils payUtils;
	/**
	 * Order number of the order most recently sent to payment.
	 */
	private String ordernum;
	private MessageCode.Message message;
	/**
	 * Progress dialog from cancelOrder; the next record load dismisses it on success or passes it
	 * to loadonFailure on error.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrowbookrecord_activity_layout);
		// Registered before initUI so pay results reach resultcallback; initUI must run before
		// initData, which uses the views it finds.
		setPayResultCallBack(this);
		initUI();
		initData();
		initListener();
	}

	private void initUI() {
		rv_bookrecord = (MyRecyclerView) findViewById(R.id.rv_bookrecord);
		mry_title = (MyRelativelayout) findViewById(R.id.mry_title);
		fl_pagers = (FrameLayout) findViewById(R.id.fl_pagers);
		msrl_borrowbooksrecord = (MySwipeRefreshLayout) findViewById(R.id.msrl_borrowbooksrecord);
		msrl_borrowbooksrecord.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
				android.R.color.holo_green_light);
		msrl_borrowbooksrecord.setOnRefreshListener(this);

	}

	private void initData() {
		mry_title.finish(this);
		mry_title.setText("借书记录");

		layoutManager = new LinearLayoutManager(this);
		rv_bookrecord.setLayoutManager(layoutManager);
		rv_bookrecord.setShowPositionType(2);

		View view = LayoutInflater.from(this).inflate(R.layout.foot_item_layout, rv_bookrecord, false);

		holder = new MyViewHolderfoot(view);

		// setHeight writes the bottom margin, not the height, so the footer starts with a margin
		// of minus 50 dp in pixels (minus 100 px at density 2).
		holder.setHeight(-UIUtils.dip2px(50));

		// The loading pager stays in fl_pagers until a code 1 response removes it.
		fl_pagers.addView(LoadDataPager.getSingleObject().getView());
		LoadDataPager.getSingleObject().loading();
		getborrowrecordData(1);
	}

	private void initListener() {
		rv_bookrecord.addRefrushData(new MyRecyclerView.OnrefushDataListener() {
			@Override
			public void loadMore() {
				// The counter is raised before the request; getborrowrecordData lowers it again if
				// this page fails.
				page++;
				getborrowrecordData(page);
			}
		});

	}

	@Override
	public void onRefresh() {
		// Page 1 clears and replaces data on success; the page field itself is left unchanged
		// here.
		getborrowrecordData(1);
	}

	@Override
	public void resultcallback(int type, int result, ResultBean.AliPayRespon aliPayRespon, String ordernum) {
		Log.e("payfor", type + "..." + result);

		if (type == 1) {
			if (result == 1) {
				// Mapping into the sync request: msg is sent as trade_status, timestamp as
				// gmt_payment and total_amount as receipt_amount.
				postongCheck(1, aliPayRespon.out_trade_no, aliPayRespon.trade_no, aliPayRespon.msg,
						aliPayRespon.timestamp, aliPayRespon.total_amount);
				msrl_borrowbooksrecord.autoRefresh();
			} else if (result == 2) {
				MyToast.toast("支付失败");
			}
		} else if (type == 2) {
			if (result == 1) {
				msrl_borrowbooksrecord.autoRefresh();
			} else if (result == 2) {
				MyToast.toast("支付失败");
			}
		} else if (type == 4) {
			postongCheck(4, ordernum, "", "", "", "");
		}
	}

	/**
	 * Outer list of orders: view type 0 is an order row, and type 1 is the footer at position
	 * data.size(), which exists only while footcount is 1.
	 */
	public class Myadapter extends RecyclerView.Adapter {

		private MyViewHolderfoot footviewholder;
		private int height1;

		public Myadapter(Context context) {
			// Stores the context in the activity's mContext field; the adapter keeps no copy of
			// its own.
			mContext = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			if (viewType == 0) {
				View inflate = LayoutInflater.from(BorrowbookRecordActivity.this)
						.inflate(R.layout.bookrecord_item_layout, rv_bookrecord, false);
				holder = new MyViewHolder(inflate);
			} else {
				// The footer is not inflated here; the single holder given to setFootViewHolder is
				// returned instead.
				holder = footviewholder;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holde, final int position) {

			if (holde instanceof MyViewHolder) {

				final MyViewHolder holder = (MyViewHolder) holde;

				// Both message and books are activity fields, so after binding they reflect only
				// the last row bound.
				message = data.get(position);
				books = message.books;
				holder.tv_orderid.setText(message.ordernum);
				holder.tv_borrowbookmoney.setText("借书费用: " + message.all_money);
				holder.tv_overdue.setText("逾期费: " + message.book_late_money);
				holder.tv_compensation.setText("赔偿费: " + message.book_damage_money);
				// A new nested adapter is built on every bind; ordertype decides how its images
				// load.
				holder.rl_bookinfos.setAdapter(new Myadapter2(BorrowbookRecordActivity.this, books, message.ordertype));
				holder.tv_borrowtime.setText("借书时间: " + message.borrow_time);
				holder.tv_backtime.setText("还书时间: " + message.return_time);

				// Status codes: "0" offers cancel, "1" is borrowing, "2" offers payment, "3" is
				// complete and "4" is cancelled. Only 1, 3 and 4 set the alternate button
				// background.
				if (message.orderstatus.equals("0")) {
					holder.bt_item.setText("取消订单");
				} else if (message.orderstatus.equals("1")) {
					holder.bt_item.setText("借阅中");
					holder.bt_item.setBackgroundResource(R.drawable.nextbutton_shape);
				} else if (message.orderstatus.equals("2")) {
					holder.bt_item.setText("支付");
				} else if (message.orderstatus.equals("3")) {
					holder.bt_item.setText("订单完成");
					holder.bt_item.setBackgroundResource(R.drawable.nextbutton_shape);
				} else if (message.orderstatus.equals("4")) {
					holder.bt_item.setText("订单已取消");
					holder.bt_item.setBackgroundResource(R.drawable.nextbutton_shape);
				}

				holder.bt_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Reads data.get(position) at click time rather than the message field,
						// which holds the last bound row. Only statuses "0" and "2" trigger an
						// action.
						if (data.get(position).orderstatus.equals("0")) {
							// 取消订单
							cancelOrder(data.get(position).ordernum);

						} else if (data.get(position).orderstatus.equals("1")) {

						} else if (data.get(position).orderstatus.equals("2")) {

							// Saves the order number before starting payment, passing the verify
							// path, the order's all_money and payment type 1.
							ordernum = data.get(position).ordernum;

							startPayIntent(data.get(position).ordernum, "api/library_borrow_payverify.do",
									data.get(position).all_money, 1);
						} else if (data.get(position).orderstatus.equals("3")) {

						}
					}
				});

			}
		}

		@Override
		public int getItemCount() {
			return data.size() + footcount;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with 8 orders and footcount 1, the count is 9 and position 8 returns the
			// footer type 1.
			return (position == data.size()) ? 1 : 0;
		}

		public void setFootViewHolder(RecyclerView.ViewHolder viewHolder) {
			footviewholder = (MyViewHolderfoot) viewHolder;
			// Reads the layout height, as opposed to the bottom margin that setHeight changes.
			height1 = footviewholder.getrealHeight();
			showfootviewposition();
		}

		public boolean issetfoot() {
			return footcount == 1;
		}

		/**
		 * 展示脚布局的位置
		 */
		public void showfootviewposition() {
			// The footer appears only with more than five orders: 5 orders give 0, 6 give 1.
			if (data.size() > 5) {
				footcount = 1;
			} else {
				footcount = 0;
			}
		}

		/**
		 * Recomputes footcount before notifying, so the item count and footer type agree with the
		 * current data size.
		 */
		public void mNotifyDataSetChanged() {
			showfootviewposition();
			notifyDataSetChanged();
		}

	}

	/**
	 * Views of one order row. The nested book list gets its LinearLayoutManager once, when the
	 * holder is created, so a rebind only swaps its adapter.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {

		private Button bt_item;
		private TextView tv_orderid;
		private TextView tv_borrowbookmoney;
		private TextView tv_overdue;
		private TextView tv_compensation;
		private RecyclerView rl_bookinfos;
		private LinearLayout ll_addview;
		private TextView tv_borrowtime;
		private TextView tv_backtime;

		public MyViewHolder(View itemView) {
			super(itemView);
			bt_item = (Button) itemView.findViewById(R.id.bt_item);
			tv_orderid = (TextView) itemView.findViewById(R.id.tv_orderid);
			tv_borrowbookmoney = (TextView) itemView.findViewById(R.id.tv_borrowbookmoney);
			tv_overdue = (TextView) itemView.findViewById(R.id.tv_overdue);
			tv_compensation = (TextView) itemView.findViewById(R.id.tv_compensation);
			rl_bookinfos = (RecyclerView) itemView.findViewById(R.id.rl_bookinfos);
			rl_bookinfos.setLayoutManager(new LinearLayoutManager(BorrowbookRecordActivity.this));
			tv_borrowtime = (TextView) itemView.findViewById(R.id.tv_borrowtime);
			tv_backtime = (TextView) itemView.findViewById(R.id.tv_backtime);
		}
	}

	/**
	 * Lists the books of a single order; ordertype is fixed per order and picks the image loader.
	 */
	public class Myadapter2 extends RecyclerView.Adapter<Myadapter2.MyViewHolder> {

		Context mContext;
		List<MessageCode.Bookinfos> books;
		int ordertype;

		Myadapter2(Context context, List<MessageCode.Bookinfos> books, int ordertype) {
			this.books = books;
			mContext = context;
			this.ordertype = ordertype;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.borrowbooksrecord_item_item_layout, parent,
					false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {

			MessageCode.Bookinfos bookinfos = books.get(position);
			holder.tv_bookmemory.setText(bookinfos.bookprice);
			// Order type 6 loads through Glide with a fallback image on error; every other type
			// binds through xUtils' image loader.
			if (ordertype == 6) {
				Glide.with(BorrowbookRecordActivity.this).load(bookinfos.icon_path_thumb).error(R.drawable.robot3)
						.into(holder.iv_bookpicture);
			} else {
				x.image().bind(holder.iv_bookpicture, bookinfos.icon_path_thumb);
			}
			holder.tv_bookname.setText(bookinfos.bookname);

		}

		@Override
		public int getItemCount() {
			return books.size();
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			public ImageView iv_bookpicture;
			public TextView tv_bookmemory;
			public TextView tv_bookname;

			public MyViewHolder(View itemView) {
				super(itemView);
				iv_bookpicture = (ImageView) itemView.findViewById(R.id.iv_bookpicture);
				tv_bookmemory = (TextView) itemView.findViewById(R.id.tv_bookmemory);
				tv_bookname = (TextView) itemView.findViewById(R.id.tv_bookname);
			}
		}
	}

	/**
	 * Posts userid, page and sessionid. Success first stops the indicator that started the call
	 * (refresh for page 1, load-more otherwise), then parses the reply. For code 1 the data is
	 * merged in, and for code 6 page 1 shows the empty pager while later pages toast the message
	 * and roll back the counter. For any other code, only HttpCodeSolver.helper runs.
	 */
	public void getborrowrecordData(final int pages) {
		RequestParams params = new RequestParams("http://api.booklend.example:8090/api/library_borrow_record.do?systemtype=1");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("page", "" + pages);
		params.addBodyParameter("sessionid", sessionid);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {

				if (pages == 1) {
					msrl_borrowbooksrecord.setRefreshing(false);
				} else {
					rv_bookrecord.loadMoreFinish();
				}
				Log.e("record", s);
				if (dialog != null) {
					dialog.dismiss();
				}

				MessageCode messageCode = SolverJson.solverJson(s);
				HttpCodeSolver.helper(BorrowbookRecordActivity.this, messageCode);
				if (messageCode.code == 1) {
					// Runs on every code 1 reply, taking the loading pager out of fl_pagers.
					fl_pagers.removeView(LoadDataPager.getSingleObject().getView());
					if (pages == 1) {
						data.clear();
						data.addAll(messageCode.data);
					} else {
						data.addAll(messageCode.data);
					}

					// The first successful load creates the adapter and hands the footer holder to
					// the recycler view; later loads only notify.
					if (myadapter == null) {
						myadapter = new Myadapter(BorrowbookRecordActivity.this);
						rv_bookrecord.setAdapter(myadapter);
						rv_bookrecord.setFootViewHolder(holder);
					} else {
						myadapter.notifyDataSetChanged();
					}

				} else if (messageCode.code == 6) {
					// With an adapter present, the data is replaced by the reply's data and the
					// list redrawn before the empty-state pager is added back.
					if (pages == 1) {
						if (myadapter != null) {
							data.clear();
							data.addAll(messageCode.data);
							myadapter.notifyDataSetChanged();
						}
						fl_pagers.addView(LoadDataPager.getSingleObject().getView());
						LoadDataPager.getSingleObject().noting();
					} else {
						MyToast.toast(messageCode.msg);
						page--;
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e("throwable", throwable.toString());
				if (pages == 1) {
					msrl_borrowbooksrecord.setRefreshing(false);
				} else {
					rv_bookrecord.loadMoreFinish();
					page--;
				}
				// The dialog passed here is the one from cancelOrder, so a cancel followed by a
				// failed reload still reaches it.
				UIUtils.loadonFailure(throwable.toString(), dialog);
				LoadDataPager.getSingleObject().netErre();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Stores the progress dialog in the field so the page-1 reload that follows can dismiss it. On
	 * success it clears the borrow code in LibraryFragment and in the cache before parsing, and
	 * reloads whatever the reply code.
	 */
	public void cancelOrder(String ordernum) {

		dialog = showDialog(BorrowbookRecordActivity.this, "正在取消");

		RequestParams params = new RequestParams("http://api.booklend.example:8090/api/library_borrow_ordercancel.do?systemtype=1");
		params.addBodyParameter("ordernum", ordernum);
		params.addBodyParameter("sessionid", sessionid);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Log.e("qudiaodingdan", s);
				LibraryFragment.borrowcode = "";
				// commit() writes synchronously on this thread.
				cacheSp.edit().putString("borrowcode", "").commit();

				MessageCode messageCode = SolverJson.solverJson(s);
				HttpCodeSolver.helper(BorrowbookRecordActivity.this, messageCode);

				getborrowrecordData(1);
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				UIUtils.loadonFailure(throwable.toString(), dialog);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Footer row views. setTypeData takes its state as an argument and does not write the type
	 * field.
	 */
	public class MyViewHolderfoot extends RecyclerView.ViewHolder {

		private ProgressBar listview_foot_progress;
		private TextView listview_foot_more;
		private View itemview;
		private boolean isdiao = false;
		public int type = 0;

		// type: 0.上拉 1.松开 2.加载数据中 3.加载完成
		public MyViewHolderfoot(View itemView) {
			super(itemView);
			itemview = itemView;
			listview_foot_progress = (ProgressBar) itemView.findViewById(R.id.listview_foot_progress);

			listview_foot_more = (TextView) itemView.findViewById(R.id.listview_foot_more);
		}

		public void setHeight(int height) {
			// The cast requires RecyclerView.LayoutParams; inflating with rv_bookrecord as the
			// root gives the view that kind.
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemview.getLayoutParams();
			layoutParams.bottomMargin = height;
			itemview.setLayoutParams(layoutParams);
		}

		public int getHeight() {
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemview.getLayoutParams();
			return layoutParams.bottomMargin;
		}

		public int getrealHeight() {
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemview.getLayoutParams();
			return layoutParams.height;
		}

		/**
		 * State codes: 0 is pull to load, 1 is release to load, 2 shows the spinner while loading,
		 * 3 is load finished; any other value changes nothing.
		 */
		public void setTypeData(int type) {
			if (type == 0) {
				listview_foot_more.setText("上拉加载");
				listview_foot_progress.setVisibility(View.GONE);
			} else if (type == 1) {
				listview_foot_more.setText("松开加载");
				listview_foot_progress.setVisibility(View.GONE);
			} else if (type == 2) {
				listview_foot_progress.setVisibility(View.VISIBLE);
				listview_foot_more.setText("正在加载...");
			} else if (type == 3) {
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("加载完成");
			}
		}

	}

	/**
	 * Posts the payment details to the sync endpoint, with the dialog built on
	 * HomeActivity.mContext. Any success reply dismisses it and refreshes the list without
	 * checking the response; an error shows a failure toast.
	 */
	private void postongCheck(int payType, String orderNum, String trade_no, String trade_status, String gmt_payment,
							  String price) {

		RequestParams params = new RequestParams("http://api.booklend.example:8090/api/library_borrow_synchron_callback.do");
		params.addBodyParameter("ordernum", orderNum);
		params.addBodyParameter("trade_no", trade_no);
		params.addBodyParameter("receipt_amount", price);
		params.addBodyParameter("trade_status", trade_status);
		params.addBodyParameter("gmt_payment", gmt_payment);
		params.addBodyParameter("paytype", "" + payType);
		params.addBodyParameter("sessionid", sessionid);
		final Dialog dialog = showDialog(HomeActivity.mContext, "订单同步验证...");

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				dialog.dismiss();
				msrl_borrowbooksrecord.autoRefresh();
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				MyToast.toast("支付失败");
				dialog.dismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		setResult(RESULT_CANCELED);
	}
}
