/*
 * Loads the user's bind-request history from the server and shows it as a list where each request
 * can be agreed to or ignored. getDataMessages posts the request, parses the JSON reply with Gson
 * into MessageBean and either fills the RecyclerView through the inner adapter or switches the
 * LoadDataStateView to its empty or error state. The row buttons call requestMainParent, which
 * shows a progress dialog, posts the chosen option and, on success, reloads page 1. The shared
 * dialog field links the two requests: the reload's callbacks dismiss the dialog that
 * requestMainParent opened.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.bean.MessageBean;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.LoadDataStateView;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.QRecycleView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the state view's retry callback so a failed load can be started again from that view.
 */
public class MessagesActivity extends BaseActivity implements LoadDataStateView.TryRequesetListener {

    private QRecycleView qrv_messages;
    private MyRelativelayout mrl_layout;
    private int page = 1;
    private MessageCode solverJson;
    private ArrayList<MessageBean.Data> data;
    /**
     * Created on the first successful load and reused afterwards; later loads only swap its list.
     */
    private MessageAdapter messageAdapter;
    private LoadDataStateView ldsv;
    /**
     * Set only by requestMainParent; stays null until then, which is why the load callbacks check
     * it before dismissing.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        // Removes any notification posted under id 100 once this screen opens.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(100);

        initUI();
        initData();
    }

    private void initUI() {
        qrv_messages = (QRecycleView) findViewById(R.id.qrv_messages);
        mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
        ldsv = (LoadDataStateView) findViewById(R.id.ldsv);
        ldsv.setSupernatantView(qrv_messages);
        ldsv.setTryRequesetListener(this);
        qrv_messages.setIsRefreshData(false);
        qrv_messages.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        mrl_layout.finish(this);
        mrl_layout.setText("绑定消息");
        getDataMessages(1);
    }

    @Override
    public void tryRequestData() {
        getDataMessages(1);
    }

    /**
     * The page argument is sent as the "page" body field; every caller in this class passes 1.
     * userid and sessionid are inherited fields, and the connect timeout is 8000 ms.
     */
    public void getDataMessages(int page) {
        RequestParams params = new RequestParams("http://api.service.example:8090/api/parent_bind_history.do?systemtype=1");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("sessionid", sessionid);
        params.addBodyParameter("page", page + "");
        params.setConnectTimeout(8000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed first because this reply also ends the refresh that requestMainParent
                // started.
                if (dialog != null) {
                    dialog.dismiss();
                }
                System.out.println("Messages: " + result);
                Gson gson = new Gson();
                MessageBean messageBean = gson.fromJson(result, MessageBean.class);

                // Code 1 shows the list and code 6 shows the empty state; any other code leaves
                // the state view as it was.
                if (messageBean.code == 1) {
                    ldsv.showstateview(LoadDataStateView.LOADSTATEN_SUCCESS);
                    data = messageBean.data;
                    // Writing the adapter's private field works because MessageAdapter is an inner
                    // class of this activity; notifyDataSetChanged then redraws every row from the
                    // new list.
                    if (messageAdapter == null) {
                        messageAdapter = new MessageAdapter(data);
                        qrv_messages.setAdapter(messageAdapter);
                    } else {
                        messageAdapter.data = data;
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if (messageBean.code == 6) {
                    ldsv.showstateview(LoadDataStateView.LOADSTATEN_NOTHING);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the state view switches to its error display, which offers the retry
                // that calls tryRequestData.
                UIUtils.loadonFailure(ex.toString(), null);
                ldsv.showstateview(LoadDataStateView.LOADSTATEN_ERRE);
                if (dialog != null) {
                    dialog.dismiss();
                }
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
     * id identifies the bind request and code is the option sent as "opt" (3 or 4 from the row
     * buttons). On success the list is reloaded and that reload's callback closes the dialog; on
     * error the dialog is closed here.
     */
    public void requestMainParent(String id, int code) {
        dialog = showDialog(this, "正在刷新");
        RequestParams params = new RequestParams("http://api.service.example:8090/api/parent_opt_bindrequest.do?systemtype=1");
        params.addBodyParameter("requestid", id);
        params.addBodyParameter("opt", code + "");
        params.addBodyParameter("sessionid", sessionid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("bindRequest", result);
                getDataMessages(1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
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
     * Binds the current request list to rows; the item count is the list size.
     */
    public class MessageAdapter extends RecyclerView.Adapter {

        private ArrayList<MessageBean.Data> data;

        public MessageAdapter(ArrayList<MessageBean.Data> data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(MessagesActivity.this).inflate(R.layout.item_recyclerview_messages, parent, false);
            return new MessageViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageViewHolder hold = (MessageViewHolder) holder;
            hold.holderInitdata(this.data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Click listeners are attached once per holder, but they read the data field at click time, so
     * a recycled holder acts on whichever request holderInitdata bound last.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView request_content;
        public TextView dateline;
        private Button bt_hl;
        private Button bt_agree;
        private MessageBean.Data data;
        public TextView request_username;

        public MessageViewHolder(View itemView) {
            super(itemView);
            request_content = (TextView) itemView.findViewById(R.id.request_content);
            dateline = (TextView) itemView.findViewById(R.id.dateline);
            request_username = (TextView) itemView.findViewById(R.id.request_username);
            bt_hl = (Button) itemView.findViewById(R.id.bt_hl);
            bt_agree = (Button) itemView.findViewById(R.id.bt_agree);
            holderInitListener();
        }

        public void holderInitListener() {
            // opt 4: ignore the bind request
            bt_hl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestMainParent(data.id, 4);
                }
            });
            // opt 3: agree to the bind request
            bt_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestMainParent(data.id, 3);
                }
            });
        }

        /**
         * Stores the bound request for the click listeners, then fills the row's texts.
         */
        public void holderInitdata(MessageBean.Data data) {
            this.data = data;
            dateline.setText(data.dateline);
            // Shows the requester as "name (phone)".
            request_username.setText(data.request_username + " (" + data.request_phone + ")");
            request_content.setText("请求绑定您的机器(" + data.deviceid + ")，是否同意？");

            // A result of "3" matches the agree option, so the agree button turns grey and stops
            // taking clicks. The else branch restores text, background and clickability, because
            // holders are reused and an agreed row's styling would otherwise carry over to another
            // request.
            if (data.request_result.equals("3")) {
                bt_agree.setText("已同意");
                bt_agree.setBackgroundColor(Color.GRAY);
                bt_agree.setClickable(false);
            } else {
                bt_agree.setText("同意");
                bt_agree.setBackgroundResource(R.drawable.selector_nextbutton);
                bt_agree.setClickable(true);
            }

        }
    }
}
