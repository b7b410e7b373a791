/*
 * Loads a list of application messages from "api/parent_installedapp.do" through XhttpUtils and
 * shows them in an ExpandableListView inside a PullToRefreshLayout, with every group kept
 * expanded. initView wires the views and starts the first request. The same postData serves the
 * first load, the retry panel and pull-to-refresh. The shared loadMode field tells both callbacks
 * which indicator to close: 0 the modal loading dialog, 1 a pull-to-refresh, 2 a load-more. On a
 * network error or a non-success code the list is hidden and a tappable message panel takes its
 * place.
 */
package com.zendania.xjkb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.xjkb.BaseActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.R;
import com.zendania.xjkb.adapter.UpdateAppExAdapter;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.lv.utils.PullToRefreshLayout;
import com.zendania.xjkb.utils.LogV;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppUpdataFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
   private PullToRefreshLayout pullLayout;
    private ExpandableListView lv;
    /**
     * Starts at 0 and is set to 1 by onRefresh and not reset in this class, so after the first
     * pull every later request, including a retry tap, runs without the loading dialog.
     */
    private int loadMode = 0;
    private LinearLayout load_Layout;
    private TextView loadTv;
    private UpdateAppExAdapter adapter;
    /**
     * Accumulates results: each successful response appends to it, so it must be cleared (as
     * onRefresh does) before a reload or rows would be duplicated.
     */
    private ArrayList<ApplicationMessage.AppMessage> list = new ArrayList<>();

    public AppUpdataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appupdata_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        MyRelativelayout relativelayout = (MyRelativelayout) view.findViewById(R.id.app_updata_layout);
        relativelayout.finish(getActivity());
        relativelayout.setText("更新");
        pullLayout = (PullToRefreshLayout) view.findViewById(R.id.updata_refresh_view);
        pullLayout.setOnRefreshListener(this);


        lv = (ExpandableListView) view.findViewById(R.id.app_updata_lv);
        pullLayout.setCanUp(2);

        load_Layout = (LinearLayout) view.findViewById(R.id.update_jia_lay);
        loadTv = (TextView) view.findViewById(R.id.updat_jia_tv);
        // The failure panel doubles as a retry button; a tap reissues the request with whatever
        // loadMode is current.
        load_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });

        postData();
    }

    private void postData() {
        if (loadMode == 0) ShowLoadDia.show(getActivity());
        Map<String, String> map = new HashMap<String, String>();
        XhttpUtils.postHttp("api/parent_installedapp.do", map, new OtherXutilCallBack() {
            @Override
            public void onNetError(String err, boolean flag) {
                pullLayout.setVisibility(View.GONE);
                load_Layout.setVisibility(View.VISIBLE);
                loadTv.setText("数据加载失败!");
                // The dialog is closed here only in mode 0 because only mode 0 opened it; modes 1
                // and 2 end their pull gesture instead.
                if (loadMode == 0) ShowLoadDia.dimiss();
                if (loadMode == 1) {
                    pullLayout.refreshFinish(0);
                } else if (loadMode == 2) {
                    pullLayout.loadmoreFinish(0);
                }
            }

            @Override
            public void onGetResoulst(String str, Gson gson) {
                ApplicationMessage messageResult = gson.fromJson(str, ApplicationMessage.class);
                pullLayout.setVisibility(View.VISIBLE);
                load_Layout.setVisibility(View.GONE);
                LogV.AppLog("AppUpdataFragment", str);
                if (messageResult != null) {
                    if (messageResult.code == 1) {
                        list.addAll(messageResult.data);
                        // A fresh adapter is built over the shared list on every success and
                        // replaces the previous one on the list view.
                        adapter = new UpdateAppExAdapter(list, getActivity());
                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Expands every group so children show without tapping, e.g. three
                        // messages expand groups 0, 1 and 2.
                        for(int i=0; i<list.size(); i++)
                        {
                            lv.expandGroup(i);
                        }
                        lv.setGroupIndicator(null);
                        // Returning true consumes group clicks, so groups cannot be collapsed and,
                        // with the indicator removed, act as plain headers.
                        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                return true;
                            }
                        });
                    } else if (messageResult.code == 1000) {
                        BaseActivity.killAllActivity();
                        BaseActivity.startLoggin();
                    } else {
                        pullLayout.setVisibility(View.GONE);
                        load_Layout.setVisibility(View.VISIBLE);
                        loadTv.setText(messageResult.msg + "!");
                    }
                } else {
                    // A null parse result only shows a toast; the list stays visible with whatever
                    // it already held.
                    BaseApplication.showToast("数据解析异常");
                }
                // Dismissed whatever the mode, after which the pull indicator matching loadMode is
                // finished.
                ShowLoadDia.dimiss();
                if (loadMode == 1) {
                    pullLayout.refreshFinish(0);
                } else if (loadMode == 2) {
                    pullLayout.loadmoreFinish(0);
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMode = 1;
        // The old adapter is told the list is now empty before it is dropped, so the visible rows
        // disappear while the new request is pending.
        list.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        adapter = null;
        pullLayout.setVisibility(View.VISIBLE);
        load_Layout.setVisibility(View.GONE);

        postData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }
}
