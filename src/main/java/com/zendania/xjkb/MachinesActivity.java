/*
 * Shows the parent's robot list, either fetched from the server or, when launched with type 1,
 * first drawn from a cached JSON copy and then refetched. The handler inflates the layout and
 * wires the views before any load, so every later call assumes initUI has run. pixu reorders the
 * machines so those owned by the current user come first and records how many there are, and the
 * adapter makes only those rows clickable. Tapping an owned row builds a BottomDialog from the
 * parent's children list, which getData fetches and which is reused from owerchilds once stored.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.loadingAnimation.QLoadingIndicatorView;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.BottomDialog;
import com.zendania.xjkb.view.LoadDataStateView;
import com.zendania.xjkb.view.MyDialog;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.MySwipeRefreshLayout;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MachinesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * True once the user has dismissed the help overlay; it is read from sp in onCreate, and while
     * it is false rl_help is shown after a list loads.
     */
    private boolean ishelp;
    private RecyclerView mRecyclerView;
    private MySwipeRefreshLayout mMySwipeRefreshLayout;
    private QLoadingIndicatorView refreshing_view;
    private LoadDataStateView mLoadDataStateView;
    private MyAdapter adapter;
    private MessageCode solverJson;
    private MyDialog dialog;
    private MyBroadCastReceiver receiver;
    /**
     * When true, loadParentData shows refreshing_view and the automatic child fetch on a type-0
     * launch is skipped; every response or error resets it to false.
     */
    private boolean requestRefresh = false;
    /**
     * Launch mode from the intent: 0 loads from the network, 1 tries the cached list first; it is
     * set to 1 after the first automatic child fetch so that fetch runs only once.
     */
    private int type;
    private Dialog d;
    private MyRelativelayout mrl_layout;
    /**
     * JSON of the parent's children from getData; it stays empty until a fetch succeeds, and
     * bindchildequepment uses that emptiness to decide whether to fetch again.
     */
    private String owerchilds = "";
    private Button button;
    private RelativeLayout rl_help;
    private ArrayList<MessageCode.Message> data2;
    private BottomDialog bottomdialog;
    private int windowwidth;
    private String deviceid;
    /**
     * Display list built by pixu, with owned machines first and then the rest; the adapter holds
     * this same instance, so notifyDataSetChanged shows pixu's in-place rebuild.
     */
    private ArrayList<MessageCode.Message> data1;
    private String machineinfo;
    private ArrayList<MessageCode.Message> data;
    /**
     * Cached list JSON read in initData; a later server response equal to it is treated as
     * unchanged.
     */
    private String listequepment = "";
    /**
     * Number of leading entries in data1 owned by the user; rows below this index are styled and
     * clickable as owned.
     */
    private int count;
    private boolean isupdatechildinfo;

    /**
     * Message 0 means there is no usable cache, so the UI is built and loaded from the network.
     * Message 1 means the cache was already parsed into data and data1, so it is shown at once and
     * then refreshed. setContentView and initUI run only here, so the views exist only after this
     * message is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //直接刷新页面
                setContentView(R.layout.machines_activity);
                initUI();
                initListener();
                //初始化悬浮视图
                mLoadDataStateView.setSupernatantView(mMySwipeRefreshLayout);
                if (msg.what == 0) {
                    loadParentData();
                } else {
                    mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
                    //设置标题title
                    mrl_layout.setText("酷宝机器人信息(" + data.size() + ")");
                    //为adapter设置数据
                    adapter = new MyAdapter(data1);
                    mRecyclerView.setAdapter(adapter);
                    // Marks the following load as a refresh so refreshing_view appears over the
                    // cached list while the network copy loads.
                    requestRefresh = true;
                    if (!ishelp) {
                        rl_help.setVisibility(View.VISIBLE);
                    }
                    loadParentData();
                }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ishelp = sp.getBoolean("ishelp", false);
        // The starting intent must carry an int extra named type, because the unboxing cast has no
        // fallback.
        type = (int) getIntent().getExtras().get("type");
        initData();
    }


    private void initUI() {
        refreshing_view = (QLoadingIndicatorView) findViewById(R.id.refreshing_view);
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        mrl_layout.finish(this);
        button = (Button) findViewById(R.id.button);
        rl_help = (RelativeLayout) findViewById(R.id.rl_help);
        mLoadDataStateView = (LoadDataStateView) findViewById(R.id.ldsv);
        mMySwipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.msrl);
        mRecyclerView = (RecyclerView) findViewById(R.id.mrcl);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMySwipeRefreshLayout.setOnRefreshListener(this);
        mMySwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_green_light);
        // The state view's retry action reloads the same list.
        mLoadDataStateView.setTryRequesetListener(new LoadDataStateView.TryRequesetListener() {
            public void tryRequestData() {
                loadParentData();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadParentData();
    }

    /**
     * Posts userid and sessionid to the machine-list endpoint with an 8-second connect timeout.
     * The callback rebuilds data1 through pixu, then creates or notifies the adapter, or shows the
     * empty state.
     */
    private void loadParentData() {
        //如果是在加载状态中下拉刷新的话，就会变成等待状态
        if (requestRefresh) {//在刷新状态
            refreshing_view.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams("http://api.robots.example:8090/api/parent_listmachine.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("sessionid", sessionid);
        params.setConnectTimeout(8000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                mMySwipeRefreshLayout.setRefreshing(false);
                refreshing_view.setVisibility(View.GONE);
                mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
                //将得到的json解析为列表数据
                MessageCode messagecode = SolverJson.solverJson(json);
                //处理错误码，如code
                HttpCodeSolver.helper(MachinesActivity.this, messagecode);
                //解析服务器返回的
                data = messagecode.data;
                //设置标题title
                mrl_layout.setText("酷宝机器人信息(" + data.size() + ")");
                //进行排序...
                pixu(messagecode);
                //json相同表示没有更多数据了，或是后台还没设数据
                if (json.equals(listequepment)) {
                    // The response matches the cached JSON, so only code 6 changes the view, to
                    // the empty state; with code 1 the list already shown stays as is.
                    if (messagecode.code == 6) {
                        mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);
                    }
                } else {
                    // Code 1 means machines were returned. The adapter is created on the first
                    // load and only notified afterwards, since it shares data1 with pixu.
                    if (messagecode.code == 1) {
                        if(adapter==null){
                            adapter = new MyAdapter(data1);
                            mRecyclerView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        if(!ishelp){
                            rl_help.setVisibility(View.VISIBLE);
                        }
                        //data1  type==0直接从网络请求过来的  type==1 从缓存中取出来的
                        if(type==0&&!requestRefresh){
                            // On a network-first launch, the first successful list also runs
                            // getData for the deviceid passed in the intent. Setting type to 1
                            // below keeps this from repeating on later refreshes.
                            deviceid = (String) getIntent().getExtras().get("deviceid");
                            d = showDialog(MachinesActivity.this, "正在获取数据");
                            d.show();
                            getData(deviceid, mrl_layout.getTv());
                            type=1;
                        }
                    } else if (messagecode.code == 6) {//请求成功,没有更多数据
                        mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Cleared after every successful response so that a later plain load does not show
                // refreshing_view.
                requestRefresh = false;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On failure the state view switches to its error state, and its retry action
                // calls loadParentData again.
                UIUtils.loadonFailure(throwable.toString(), null);
                refreshing_view.setVisibility(View.GONE);
                mLoadDataStateView.showstateview(LoadDataStateView.LOADSTATEN_ERRE);
                requestRefresh = false;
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
     * Chooses the first handler message: 1 only when type is 1 and the cache parses with code 1,
     * otherwise 0. Any other type, or a cached code other than 1 or 6, sends no message.
     */
    private void initData() {
        if (type == 0) {
            handler.sendEmptyMessage(0);
        } else if (type == 1) {
            listequepment = cacheSp.getString("listequepment" + userid, "");
            Log.e("listequepment", listequepment);
            if (listequepment.equals("")) {
                handler.sendEmptyMessage(0);
            } else {
                MessageCode messagecode = SolverJson.solverJson(listequepment);
                if (messagecode.code == 1) {
                    data = messagecode.data;
                    pixu(messagecode);
                    handler.sendEmptyMessage(1);
                } else if (messagecode.code == 6) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Splits messagecode.data into owned machines (ownuserid equals userid) and others, keeping
     * each group's order, and appends the others after the owned ones. For example, owners [me,
     * other, me] give data1 = [first, third, second] and count = 2. An empty response leaves
     * data1, data2 and count unchanged.
     */
    public void pixu(MessageCode messagecode) {
        if (data1 == null) {
            data1 = new ArrayList<>();
            data2 = new ArrayList<>();
        }
        if (messagecode.data.size() > 0) {
            data = messagecode.data;
            // Cleared in place rather than replaced, so an adapter already holding data1 sees the
            // new contents.
            data1.removeAll(data1);
            data2.removeAll(data2);
            for (int i = 0; i < data.size(); i++) {
                MessageCode.Message message = data.get(i);
                // Every message must carry a non-null ownuserid, since equals is called on it.
                if (message.ownuserid.equals(userid)) {
                    data1.add(message);
                } else {
                    data2.add(message);
                }
            }
            count = data1.size();
            data1.addAll(data2);
        }
    }


    private void initListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_help.setVisibility(View.GONE);
                // Persisted so that onCreate reads ishelp as true next time and the overlay is not
                // shown again.
                sp.edit().putBoolean("ishelp", true).commit();
            }
        });
    }


    /**
     * Fetches the parent's children and, on code 1 or 6, builds a BottomDialog bound to childname
     * and deviceid, keeping the JSON in owerchilds and in cacheSp. The caller must assign d first,
     * because both callbacks dismiss it.
     */
    public void getData(final String deviceid, final TextView childname) {
        RequestParams params = new RequestParams("http://api.robots.example:8090/api/parent_own_child.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("sessionid", sessionid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                d.dismiss();
                Log.e("MachinesActivity", "家长的小孩：" + json);
                //解析数据
                MessageCode result = SolverJson.solverJson(json);
                //处理code
                if(result.code==1||result.code==6){
                    bottomdialog = new BottomDialog(MachinesActivity.this, childname, json);
                    bottomdialog.setMachineId(deviceid);
                    owerchilds = json;
                    cacheSp.edit().putString("owerchilds",json).commit();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                UIUtils.loadonFailure(throwable.toString(),null);
                d.dismiss();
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
     * Reuses owerchilds when it is present, so only the first tap goes to the network. The loading
     * dialog is assigned to d before getData, which dismisses it.
     */
    public void bindchildequepment(String deviceid,TextView childname){
        if(owerchilds.equals("")){
            d = showDialog(this, "正在获取数据");
            d.show();
            getData(deviceid,childname);
        }else{
            bottomdialog = new BottomDialog(MachinesActivity.this, childname, owerchilds);
            bottomdialog.setMachineId(deviceid);
        }
    }


    /**
     * Returns a loading dialog that is already shown with the given text and ignores touches
     * outside it; the caller dismisses it.
     */
    @Override
    public Dialog showDialog(Context context,String dialoginfo) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
        tv_dialoginfo.setText(dialoginfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Renders data1, styling the first count rows as selectable owned machines and giving the rest
     * a plain white background.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        private ArrayList<MessageCode.Message> data1;

        public MyAdapter(ArrayList<MessageCode.Message> data1) {
            this.data1 = data1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(MachinesActivity.this, R.layout.machineinfo_listview, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holde, final int position) {
            final MyViewHolder holder = (MyViewHolder) holde;
            final String deviceid = data1.get(position).deviceid;
            // count is read from the activity at bind time, so it must match the current order of
            // data1, which pixu keeps in step.
            if(position<count){
                holder.view_clickable.setVisibility(View.VISIBLE);
                holder.rlt_mach_info.setBackgroundResource(R.drawable.parent_info_selector);
            }else{
                holder.rlt_mach_info.setBackgroundColor(Color.WHITE);
                holder.view_clickable.setVisibility(View.GONE);
            }
            //设置头像
            x.image().bind(holder.iv_head, data1.get(position).headpic, ObjectUtils.getImageOptions());
            holder.tv_machineid.setText(data1.get(position).deviceid);
            // An empty username shows a placeholder; username must not be null.
            if(data1.get(position).username.equals("")){
                holder.tv_childname.setText("- - -");
            }else{
                holder.tv_childname.setText(data1.get(position).username);
            }
            holder.rlt_mach_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only owned rows react, and the click uses the position captured when the row
                    // was bound.
                    if(position<count){
                        bindchildequepment(deviceid,holder.tv_childname);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data1.size();
        }
    }

    /**
     * Looks up the row's views once for each inflated item.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_childname;
        public ImageView iv_head;
        public View view_clickable;
        public TextView tv_machineid;
        public RelativeLayout rlt_mach_info;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_machineid = (TextView) itemView.findViewById(R.id.tv_machineid);
            tv_childname = (TextView) itemView.findViewById(R.id.tv_childname);
            rlt_mach_info = (RelativeLayout) itemView.findViewById(R.id.rlt_mach_info);
            view_clickable = itemView.findViewById(R.id.view_clickable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries updated children JSON in the extra owerchilds. It goes only to the
        // current bottomdialog, so a dialog must already exist; the field of the same name is not
        // changed.
        if(resultCode==2){//添加小孩信息的数据
            String owerchilds = (String) data.getExtras().get("owerchilds");
            bottomdialog.setAddChildData(owerchilds);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public entry point that forces a reload with the refresh spinner showing.
     */
    public void rufrshdata(){
        requestRefresh = true;
        loadParentData();
    }

    /**
     * A broadcast whose int extra type is -1 triggers the same forced reload.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = (int) intent.getExtras().get("type");
            if(type==-1){
                requestRefresh = true;
                loadParentData();
            }
        }
    }
}
