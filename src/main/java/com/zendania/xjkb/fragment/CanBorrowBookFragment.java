/*
 * Shows a paged, pull-to-refresh list of the books a school holds, fetched by POSTing school id,
 * page, book type and session id to a library endpoint. setData supplies these parameters before
 * any request. onCreate inflates the layout and wires the refresh and retry listeners, and
 * initData prepares a footer holder and a load-more listener. refresh replaces the list on page 1
 * or appends on later pages, rolling the page counter back when a later page fails or returns code
 * 6. The adapter binds each book row, syncs its select box with the host activity's borrow cart,
 * and can add one footer row.
 */
package com.zendania.xjkb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.xjkb.BorrowBookActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.GlideUtils;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.BorrowBookRecyclerView;
import com.zendania.xjkb.view.LoadDataStateView;
import com.zendania.xjkb.view.MySwipeRefreshLayout;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CanBorrowBookFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadDataStateView.TryRequesetListener {

    private MySwipeRefreshLayout swipe_container;
    private BorrowBookRecyclerView lv_booksinfo;
    private View view;
    private LoadDataStateView ldsv;
    /**
     * Request parameters stored by setData; refresh sends them as the schoolid and booktype body
     * fields.
     */
    private String schoolid;
    private int borrowbooknumber;
    /**
     * Rows currently shown, replaced by page 1 results and extended by later pages; the adapter
     * reads this list directly for its count, view types and binding.
     */
    private ArrayList<MessageCode.Message> data;
    private int fragmenttype;
    /**
     * Last page requested; it is raised before each load-more request and lowered again when that
     * request fails or returns code 6, so the next scroll asks for the same page again.
     */
    private int page = 1;
    public int count = 0;
    private BorrowBookActivity bba;
    public MyAdapter myAdapter;
    /**
     * Footer holder created in initData; the adapter returns it for view type 1 instead of
     * inflating a new footer.
     */
    private MyViewHolderfoot footviewholder;
    /**
     * Extra rows added to getItemCount: showfootviewposition sets it to 1 when more than 8 rows
     * are loaded, otherwise 0, and it starts at 0.
     */
    private int footcount = 0;

    /**
     * Holder for the footer row; its bottom margin serves as its visible height, and setTypeData
     * switches its text and spinner between four states.
     */
    public class MyViewHolderfoot extends RecyclerView.ViewHolder {
        private ProgressBar listview_foot_progress;
        private TextView listview_foot_more;
        private boolean isdiao = false;
        public int type = 0;

        private View itemview;

        public MyViewHolderfoot(View itemView) {
            super(itemView);
            itemview = itemView;
            listview_foot_progress = (ProgressBar) itemView.findViewById(R.id.listview_foot_progress);
            listview_foot_more = (TextView) itemView.findViewById(R.id.listview_foot_more);
        }

        /**
         * Height is stored as the bottom margin, so a negative value such as -50dp pulls the
         * footer up past the list's end.
         */
        public void setHeight(int height) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemview.getLayoutParams();
            layoutParams.bottomMargin = height;
            itemview.setLayoutParams(layoutParams);
        }

        public int getHeight() {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemview.getLayoutParams();
            return layoutParams.bottomMargin;
        }

        /**
         * Reads the declared layout height, unlike getHeight, which reads the bottom margin.
         */
        public int getrealHeight() {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemview.getLayoutParams();
            return layoutParams.height;
        }


        /**
         * Types 0 and 1 show a prompt with the spinner hidden, 2 shows the spinner with a loading
         * text, 3 shows a finished text; any other value leaves the views unchanged.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host, so this fragment only works inside BorrowBookActivity; the adapter later
        // uses it for cart lookups and detail navigation.
        bba = (BorrowBookActivity) getActivity();
        // Inflated once here and returned from onCreateView, so the same view tree is handed back
        // each time the fragment's view is created.
        view = View.inflate(getActivity(), R.layout.fragment_canborrowbooks, null);

        ldsv = (LoadDataStateView) view.findViewById(R.id.ldsv);
        swipe_container = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_green_light);
        swipe_container.setOnRefreshListener(this);
        lv_booksinfo = (BorrowBookRecyclerView) view.findViewById(R.id.lv_booksinfo);
        lv_booksinfo.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Lets the state view switch between the refresh container and its loading, empty or error
        // states, and call tryRequestData when the user retries.
        ldsv.setSupernatantView(swipe_container);
        ldsv.setTryRequesetListener(this);

        // Runs last because the footer is inflated against lv_booksinfo and the load-more listener
        // is registered on it.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    private void initData() {
        // Inflated with the list as parent so it gets RecyclerView layout params, which setHeight
        // and getHeight cast to.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.foot_item_layout, lv_booksinfo, false);


        footviewholder = new MyViewHolderfoot(view);
        //上拉加载的情况下 显示的高度
        footviewholder.setHeight(-UIUtils.dip2px(50));
        //滚动到底部时加载下一页
        lv_booksinfo.addLoadMoreDataListener(new BorrowBookRecyclerView.OnLodeMoreDataListener() {
            @Override
            public void loadMore() {
                // Pre-increments page so the request and the stored counter agree; a failed or
                // code 6 response steps it back.
                refresh(++page);
            }
        });

    }

    @Override
    public void onRefresh() {
        refresh(1);
    }

    @Override
    public void tryRequestData() {
        refresh(1);
    }

    /**
     * Only stores the parameters read by every later refresh call; it does not start a request
     * itself.
     */
    public void setData(String schoolid, int borrowbooknumber, int type, String sessionid) {
        this.schoolid = schoolid;
        this.borrowbooknumber = borrowbooknumber;
        this.fragmenttype = type;
        this.sessionid = sessionid;
    }

    /**
     * Posts the page request asynchronously; the xUtils callbacks then update the list, the state
     * view and the swipe and load-more indicators. Any page other than 1 is handled as a load-more
     * request.
     */
    public void refresh(final int pages) {
        // 通过 RequestParams 对象封装请求参数
        RequestParams params = new RequestParams("http://api.library.example:8090/api/library_school_havebook.do?systemtype=1");

        params.addBodyParameter("schoolid", schoolid);
        params.addBodyParameter("page", pages + "");
        params.addBodyParameter("booktype", fragmenttype + "");
        params.addBodyParameter("sessionid", sessionid);
        Log.e("havebook", "page=" + pages);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("havebook", result);
                // The parsed response goes to HttpCodeSolver first; afterwards only codes 1 and 6
                // change list state here, while any other code just stops the indicators below.
                MessageCode messageCode = SolverJson.solverJson(result);
                HttpCodeSolver.helper(getActivity(), messageCode);

                if (messageCode.code == 1) {
                    ldsv.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
                    // Page 1 replaces the list and resets the counter, e.g. after a swipe while
                    // page 3 was loaded; later pages append to the existing list.
                    if (pages == 1) {
                        page = 1;//如果是重新刷新数据 那么就设置page为1 加载更多的话就不变
                        data = messageCode.data;
                    } else {
                        if (data != null) {
                            data.addAll(messageCode.data);
                        }
                    }
                    if (data.size() != 0) {
                        // The adapter is created on the first non-empty result and reused
                        // afterwards, so later loads only notify it; the footer holder is attached
                        // to the list together with that first adapter.
                        if (myAdapter == null) {
                            myAdapter = new MyAdapter(getActivity());
                            lv_booksinfo.setAdapter(myAdapter);
                            //将footview添加进列表之中
                            lv_booksinfo.setFootViewHolder(footviewholder);
                        } else {
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (messageCode.code == 6) {
                    MyToast.toast(messageCode.msg);
                    // For a later page the counter steps back, e.g. a code 6 on page 4 returns it
                    // to 3 so the next scroll requests 4 again; on page 1 the empty state is shown
                    // instead.
                    if (pages != 1) {
                        page--;
                    } else if (pages == 1) {
                        page = 1;
                        ldsv.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);
                    }
                }
                // Runs for every response code so the swipe spinner always stops; load-more
                // completion is reported only for pages after the first.
                swipe_container.setRefreshing(false);
                if (pages != 1) {
                    lv_booksinfo.loadMoreFinish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isCallback) {
                Log.e("havebook", throwable.toString());
                UIUtils.loadonFailure(throwable.toString(), null);
                if (swipe_container != null) {
                    swipe_container.setRefreshing(false);
                }
                // The error state appears only while no adapter exists, so a failure after data
                // has loaded keeps the current list visible.
                if (myAdapter == null) {
                    ldsv.showstateview(LoadDataStateView.LOADSTATEN_ERRE);
                }
                // A failed load-more rolls the page counter back and ends the load-more state.
                if (pages != 1) {
                    page--;
                    lv_booksinfo.loadMoreFinish();
                }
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
     * Adapter over the fragment's data list: view type 0 is a book row, and type 1 is the footer
     * at position data.size().
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private MessageCode.Message message;
        private float height1;

        public MyAdapter(Context context) {
            this.mContext = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The footer type returns the fragment's existing holder rather than inflating, so the
            // footer row reuses one view.
            if (viewType == 0) {
                return new MyViewHolder(View.inflate(mContext, R.layout.borrowbooks_item_layout, null));
            } else {
                return footviewholder;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Footer holders get no binding here; their text is driven through setTypeData.
            if (holder instanceof MyViewHolder) {


                MessageCode.Message message = data.get(position);
                final MyViewHolder holder1 = (MyViewHolder) holder;

                // Checked state comes from the activity's map2 keyed by book id, so a recycled row
                // shows the cart state instead of the state its checkbox last had.
                if (bba.map2.get(data.get(position).bookid) != null) {
                    holder1.tv_select.setChecked(true);
                    holder1.tv_select.setText("取消");
                } else {
                    holder1.tv_select.setChecked(false);
                    holder1.tv_select.setText("选择");
                }
                // The CheckBox has already toggled when onClick runs, so isChecked holds the
                // user's new choice: checked means add to the cart, unchecked means remove.
                holder1.tv_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder1.tv_select.isChecked()) {
                            // A result of 0 keeps the box checked with the cancel text; 1 or 2
                            // uncheck it again and leave the text unchanged.
                            int state = bba.addborrowcar(data.get(position), fragmenttype);
                            if (state == 0) {
                                holder1.tv_select.setChecked(true);
                                holder1.tv_select.setText("取消");
                            } else if (state == 2 || state == 1) {
                                holder1.tv_select.setChecked(false);
                            }
                        } else if (!holder1.tv_select.isChecked()) {
                            // Text and state are updated only when removebookcar returns 1; any
                            // other result leaves the box unchecked with its previous text.
                            if (bba.removebookcar(data.get(position).bookid, fragmenttype) == 1) {
                                holder1.tv_select.setText("选择");
                                holder1.tv_select.setChecked(false);
                            }
                        }
                    }
                });
                GlideUtils.bind(mContext, message.icon_path, holder1.iv_bookpicture);
                holder1.tv_booktitle.setText(message.bookname);
                holder1.tv_bookdiscription.setText(message.book_abstract);
                holder1.tv_leixing.setText(" ");
                holder1.tv_readedcounts.setText(message.read + "人已阅读");
                // isborrow 0 and 2 show the label with different texts and 1 hides it; any other
                // value leaves the label as the recycled row had it.
                if (message.isborrow == 0) {
                    holder1.tv_conotborrow.setVisibility(View.VISIBLE);
                    holder1.tv_conotborrow.setText("暂不可借");
                } else if (message.isborrow == 1) {
                    holder1.tv_conotborrow.setVisibility(View.GONE);

                } else if (message.isborrow == 2) {
                    holder1.tv_conotborrow.setVisibility(View.VISIBLE);
                    holder1.tv_conotborrow.setText("预告书籍");

                }
                // Only values 1 and 0 change the VIP badge; any other value keeps its earlier
                // visibility.
                if (message.isvip == 1) {
                    holder1.tv_vip.setVisibility(View.VISIBLE);
                } else if (message.isvip == 0) {
                    holder1.tv_vip.setVisibility(View.GONE);
                }
                // A tap on the whole row opens the book's details through the activity, passing
                // its id and isborrow value.
                holder1.ll_rc_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bba.qhbookdetial(data.get(position).bookid, data.get(position).isborrow);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Includes the footer when footcount is 1, e.g. 10 books give 11 items with the footer
            // at position 10.
            return data.size() + footcount;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position data.size() is the footer, and that position exists only when
            // footcount adds the extra slot.
            if (position == data.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        //设置footview并确定是否显示
        public void setFootViewHolder(RecyclerView.ViewHolder footViewHolder) {
            // Also replaces the holder the fragment returns for footer views, records its declared
            // height in height1, then recomputes footcount.
            footviewholder = (MyViewHolderfoot) footViewHolder;
            height1 = footviewholder.getrealHeight();
            showfootviewposition();
        }

        //是否显示了footview
        public boolean issetfoot() {
            if (footcount == 1) {
                return true;
            } else {
                return false;
            }
        }

        //设置是否显示footview
        public void showfootviewposition() {
            // Footer is shown only above 8 rows: 8 rows give footcount 0, 9 rows give 1.
            if (data.size() > 8) {

                footcount = 1;
            } else {
                footcount = 0;
            }

        }

        /**
         * Recomputes footcount before notifying so the item count gains or drops the footer; the
         * plain notifyDataSetChanged used after page loads keeps the previous footcount.
         */
        public void mNotifyDataSetChanged() {
            showfootviewposition();
            notifyDataSetChanged();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding reuses these
         * references.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_rc_item;
            public ImageView iv_bookpicture;
            public TextView tv_booktitle;
            public TextView tv_bookdiscription;
            public TextView tv_leixing;
            public TextView tv_readedcounts;
            public TextView tv_conotborrow;
            public TextView tv_vip;

            public CheckBox tv_select;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv_bookpicture = (ImageView) itemView.findViewById(R.id.iv_bookpicture);
                tv_booktitle = (TextView) itemView.findViewById(R.id.tv_booktitle);
                tv_leixing = (TextView) itemView.findViewById(R.id.tv_leixing);
                tv_bookdiscription = (TextView) itemView.findViewById(R.id.tv_bookdiscription);
                tv_readedcounts = (TextView) itemView.findViewById(R.id.tv_readedcounts);

                tv_select = (CheckBox) itemView.findViewById(R.id.tv_select);
                ll_rc_item = (LinearLayout) itemView.findViewById(R.id.ll_rc_item);
                tv_conotborrow = (TextView) itemView.findViewById(R.id.tv_conotborrow);
                tv_vip = (TextView) itemView.findViewById(R.id.tv_vip);

            }
        }


    }
}
