/*
 * Shows the children linked to the current user as an expandable list, drawing first from a cached
 * server response and then refreshing from the network. onCreate calls initData, which reads the
 * per-user cache and posts a message to the handler; the handler inflates the layout, wires the
 * views, and either loads straight from the server (no cache) or shows the cached list and then
 * reloads. loadParentData posts the request, and its success callback parses the JSON, reorders it
 * through pixu into data1, stores changed results in the cache and updates the adapter. data1 is
 * the one list the adapter shows, so every refresh must refill it in place rather than replace it.
 */
package com.zendania.xjkb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NChildinfosActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message code for "no cache, load from the server first"; initData sends 1 instead when a
     * cached response was parsed, and the handler treats any value other than this one as the
     * cached path.
     */
    protected static final int SHOWACTIVITY = 0;
    /**
     * Raw cached response read once at startup; onSuccess compares each new response to it to
     * decide whether to rewrite the cache and notify the adapter.
     */
    private String chillsinfo;
    /**
     * One animation object shared by every row, created on the first tap and reconfigured per tap
     * with new heights and interpolator.
     */
    private QVAnimation animation;
    private Button btn_add_children;
    private MyAdapter adapter;
    // 控件
    private QLoadingIndicatorView refreshing_view;
    private MyRelativelayout mMyRelativelayout;
    private LoadDataStateView mLoadDataStateView;
    private RecyclerView mRecyclerView;
    private MySwipeRefreshLayout mMySwipeRefreshLayout;

    /**
     * When true, loadParentData shows the full refreshing overlay; it is set before reloads that
     * follow a cached display or a returned edit/add screen, and cleared after every response.
     */
    private Boolean requestRefresh = false;
    private int type;
    /**
     * Screen width cached on first long press and used to centre the popup.
     */
    private int windowwidth;
    private int ismain;
    /**
     * Full list from the most recently parsed response, used for the count in the title.
     */
    private ArrayList<MessageCode.Message> data;
    /**
     * List handed to the adapter; pixu clears and refills it in place so the adapter's reference
     * stays valid across refreshes.
     */
    private ArrayList<MessageCode.Message> data1;
    /**
     * Scratch list for children of other parents, appended after the user's own children in pixu.
     */
    private ArrayList<MessageCode.Message> data2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * The layout is set here rather than in onCreate, so no view field exists until this message
     * is handled; the message is queued from initData and handled after onCreate returns.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            setContentView(R.layout.activity_nparentsinfo_layout);
            initUI();
            initListener();

            mLoadDataStateView.setSupernatantView(mMySwipeRefreshLayout);
            mMyRelativelayout.finish(NChildinfosActivity.this);
            // Empty cache: requestRefresh is still false, so the load runs without the overlay and
            // the adapter is created later in onSuccess.
            if (msg.what == SHOWACTIVITY) {
                loadParentData();
            } else {
                mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
                // The count uses the unsorted list parsed from the cache, which holds the same
                // children as data1.
                mMyRelativelayout.setText("孩子信息(" + data.size() + ")");
                adapter = new MyAdapter(data1);
                mRecyclerView.setAdapter(adapter);
                // Set before reloading so the overlay appears over the cached list while fresh
                // data is fetched.
                requestRefresh = true;
                loadParentData();
            }
        };

    };

    private void initUI() {
        btn_add_children = (Button) findViewById(R.id.btn_add_children);
        btn_add_children.setVisibility(View.VISIBLE);
        refreshing_view = (QLoadingIndicatorView) findViewById(R.id.refreshing_view);
        mMyRelativelayout = (MyRelativelayout) findViewById(R.id.mrl);
        mLoadDataStateView = (LoadDataStateView) findViewById(R.id.ldsv);
        mMySwipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.msrl);
        mRecyclerView = (RecyclerView) findViewById(R.id.mrcl);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMySwipeRefreshLayout.setOnRefreshListener(this);
        mMySwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_green_light);

        // The state view's retry action simply repeats the same server request.
        mLoadDataStateView.setTryRequesetListener(new LoadDataStateView.TryRequesetListener() {
            @Override
            public void tryRequestData() {
                loadParentData();
            }

        });
    }

    private void initData() {
        // Cache key combines a fixed prefix with the user id, so each user keeps a separate cached
        // response.
        chillsinfo = cacheSp.getString("chillsinfo" + userid, "");
        if (chillsinfo.equals("")) {
            handler.sendEmptyMessage(SHOWACTIVITY);
        } else {
            // The cached string is parsed exactly like a live response, so pixu fills data1 before
            // the handler builds the adapter.
            MessageCode messagecode = SolverJson.solverJson(chillsinfo);
            pixu(messagecode);
            handler.sendEmptyMessage(1);
        }

    }

    private void initListener() {
        btn_add_children.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-child screen with request code 1; a RESULT_OK return triggers a
                // reload in onActivityResult.
                startActivityForResult(new Intent(NChildinfosActivity.this, ChildrenInfoActivity.class).putExtra("type", 98),
                        1);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadParentData();
    }

    private void loadParentData() {
        if (requestRefresh) {
            refreshing_view.setVisibility(View.VISIBLE);
        }
        // Sends the user id and session id as body parameters with an 8-second connect timeout.
        RequestParams params = new RequestParams("http://api.host.example:8090/api/parent_familychild2.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("sessionid", sessionid);
        params.setConnectTimeout(8000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After a failure the overlay is hidden and the error state shown; its retry
                // listener calls this method again.
                UIUtils.loadonFailure(ex.toString(), null);
                refreshing_view.setVisibility(View.GONE);
                mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_ERRE);
                requestRefresh = false;

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // Both the pull-to-refresh spinner and the overlay are stopped before parsing,
                // whatever the response code.
                mMySwipeRefreshLayout.setRefreshing(false);
                refreshing_view.setVisibility(View.GONE);
                mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
                MessageCode messagecode = SolverJson.solverJson(result);
                HttpCodeSolver.helper(NChildinfosActivity.this, messagecode);
                data = messagecode.data;
                mMyRelativelayout.setText("孩子信息(" + data.size() + ")");
                // pixu refills data1 even when the response matches the cache, so the in-place
                // list is always current.
                pixu(messagecode);
                // An identical response skips the cache write and the adapter update, since data1
                // already holds the same rows.
                if (!result.equals(chillsinfo)) {
                    if (messagecode.code == 1) {
                        cacheSp.edit().putString("chillsinfo" + userid, result).commit();
                        // The adapter is still null when the activity started without a cache, so
                        // it is created here on the first successful load.
                        if (adapter == null) {
                            adapter = new MyAdapter(data1);
                            mRecyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (messagecode.code == 6) {
                        // Code 6 shows the empty-data state; pixu leaves data1 unchanged for any
                        // code other than 1.
                        mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                requestRefresh = false;
            }
        });
    }

    /**
     * Orders the children so those whose parentid equals the current user come first, keeping
     * server order within each group. Example: with user u and data [A(u), B(other), C(u)], data1
     * becomes [A, C, B]. The two lists are allocated once and reused, and for codes other than 1
     * only the data field is updated.
     */
    public void pixu(MessageCode messagecode) {
        if (data1 == null) {
            data1 = new ArrayList<MessageCode.Message>();
            data2 = new ArrayList<MessageCode.Message>();
        }
        data = messagecode.data;
        if (messagecode.code == 1) {
            // Removing a list's own contents from itself empties it.
            data1.removeAll(data1);
            data2.removeAll(data2);

            // children of the current user first, then the others
            for (int i = 0; i < data.size(); i++) {
                MessageCode.Message message = data.get(i);
                if (message.parentid.equals(userid)) {
                    data1.add(message);
                } else {
                    data2.add(message);
                }

            }
            data1.addAll(data2);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_detail_head;
        public TextView tv_childname;
        public TextView tv_address;
        public TextView tv_birthday;
        public TextView tv_childname2;
        public TextView tv_bindequepment;
        public TextView tv_childbirthday;
        public ImageView iv_childsex;
        public LinearLayout fill_ll;
        public RelativeLayout rl_icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_detail_head = (ImageView) itemView.findViewById(R.id.iv_detail_head);
            tv_childname = (TextView) itemView.findViewById(R.id.tv_childname);
            tv_childname2 = (TextView) itemView.findViewById(R.id.tv_childname2);
            tv_childbirthday = (TextView) itemView.findViewById(R.id.tv_childbirthday);
            tv_bindequepment = (TextView) itemView.findViewById(R.id.tv_bindequepment);
            iv_childsex = (ImageView) itemView.findViewById(R.id.iv_childsex);
            fill_ll = (LinearLayout) itemView.findViewById(R.id.fill_ll);
            rl_icon = (RelativeLayout) itemView.findViewById(R.id.rl_icon);
        }

    }

    /**
     * Holds a reference to the list passed in (data1), not a copy; its field named data shadows
     * the activity's field, so inside the adapter data means the displayed list.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        ArrayList<MessageCode.Message> data;
        /**
         * Overwritten on every bind; the click listeners read data.get(position) instead, because
         * this field may point to another row by the time they run.
         */
        private MessageCode.Message child;

        MyAdapter(ArrayList<MessageCode.Message> data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NChildinfosActivity.this).inflate(R.layout.children_infos, parent, false);
            return new MyViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            child = data.get(position);
            final MyViewHolder mholder = (MyViewHolder) holder;
            mholder.tv_childname.setText(child.username);
            mholder.tv_childname2.setText(child.username);
            mholder.tv_childbirthday.setText(child.birthday);
            x.image().bind(mholder.iv_detail_head, child.headpic, ObjectUtils.getImageOptions());
            StringBuffer sb = new StringBuffer();
            // Several devices are joined with " , " into one fixed 210dp-wide label; for devices X
            // and Y the text is "X , Y". Width is reset in each branch because recycled holders
            // keep the previous row's layout.
            if (child.device.size() > 1) {
                for (int i = 0; i < child.device.size(); i++) {
                    MessageCode.Machines machines = child.device.get(i);
                    sb.append(machines.devicename);
                    if (i != child.device.size() - 1) {
                        sb.append(" , ");
                    }
                }
                ViewGroup.LayoutParams lp = mholder.tv_bindequepment.getLayoutParams();
                lp.width = UIUtils.dip2px(210);
                mholder.tv_bindequepment.requestLayout();
                mholder.tv_bindequepment.setText(sb.toString());
            } else if (child.device.size() == 1) {
                mholder.tv_bindequepment.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mholder.tv_bindequepment.requestLayout();
                mholder.tv_bindequepment.setText(child.device.get(0).devicename);
            } else {
                mholder.tv_bindequepment.setText("");
            }
            // Only "男" selects the boy icon; any other value shows the girl icon. The static sex
            // field on EditParentChildInfo ends up holding the value of the last row bound.
            if (child.sex.equals("男")) {
                mholder.iv_childsex.setImageResource(R.drawable.boy);
                EditParentChildInfo.sex = "男";
            } else {
                mholder.iv_childsex.setImageResource(R.drawable.girl);
                EditParentChildInfo.sex = "女";
            }
            // Recycled holders keep their old height, so each bind restores it from the row's
            // isspread flag.
            if (child.isspread) {
                mholder.fill_ll.getLayoutParams().height = UIUtils.dip2px(298);
                mholder.fill_ll.requestLayout();
            } else {
                mholder.fill_ll.getLayoutParams().height = UIUtils.dip2px(71);
                mholder.fill_ll.requestLayout();
            }

            mholder.rl_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The decision uses the current measured height against an 80dp threshold
                    // between the collapsed 71dp and the expanded 253dp; a height of exactly 80dp
                    // does nothing.
                    int height = mholder.fill_ll.getHeight();
                    if (animation == null) {
                        animation = new QVAnimation();
                    }
                    if (height < UIUtils.dip2px(80)) {
                        animation.setInterpolator(new BounceInterpolator());
                        animation.setVHW(mholder.fill_ll, UIUtils.dip2px(71), UIUtils.dip2px(253));
                        mholder.fill_ll.startAnimation(animation);
                        // The flag is stored on the row so a later bind keeps the expanded state
                        // after scrolling.
                        data.get(position).isspread = true;

                    } else if (height > UIUtils.dip2px(80)) {
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setVHW(mholder.fill_ll, UIUtils.dip2px(253), UIUtils.dip2px(71));
                        mholder.fill_ll.startAnimation(animation);
                        data.get(position).isspread = false;
                    }
                }
            });

            mholder.rl_icon.setOnLongClickListener(new View.OnLongClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public boolean onLongClick(View v) {
                    if (windowwidth == 0) {
                        windowwidth = getWindowManager().getDefaultDisplay().getWidth();
                    }
                    View mPopWindowView = LayoutInflater.from(NChildinfosActivity.this).inflate(R.layout.popupwindow_childsinfo_layout, null);
                    Button bt_xg = (Button) mPopWindowView.findViewById(R.id.bt_xiugai);
                    Button button = (Button) mPopWindowView.findViewById(R.id.bt_delete);
                    final PopupWindow mPopWindow = new PopupWindow(mPopWindowView, UIUtils.dip2px(150), UIUtils.dip2px(135), true);
                    mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mPopWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
                    // The x offset centres the 150dp popup across the screen from the anchor's
                    // left edge, and the y offset lifts it 50dp over the icon; for a 1080px screen
                    // where dip2px(150) is 450, the x offset is (1080 - 450) / 2 = 315.
                    mPopWindow.showAsDropDown(mholder.rl_icon, (windowwidth - UIUtils.dip2px(150)) / 2, -UIUtils.dip2px(50));

                    // Editing is offered only for children whose parentid is the current user; for
                    // others the button is dimmed and gets no listener.
                    if (!data.get(position).parentid.equals(userid)) {
                        bt_xg.setTextColor(Color.parseColor("#77ffffff"));
                    } else {
                        bt_xg.setOnClickListener(new View.OnClickListener() {// 修改

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(NChildinfosActivity.this, EditParentChildInfo.class);
                                intent.putExtra("info", data.get(position));
                                // Request code 0 returns through onActivityResult, which reloads
                                // on RESULT_OK regardless of request code.
                                startActivityForResult(intent, 0);
                                overridePendingTransition(R.anim.animation_into, R.anim.animation_budong);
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
     * Both the add screen (code 1) and the edit screen (code 0) return here; a RESULT_OK result
     * reloads the list with the overlay shown.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            requestRefresh = true;
            loadParentData();
        }
    };
}
