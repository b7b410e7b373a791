/*
 * Shows the download ranking of apps in pages, with pull-to-refresh and load-more. Each response
 * is appended to the list the adapter shares. loadMode picks the indicator: the loading dialog for
 * the first load (0), the refresh header (1), or the load-more footer (2). Code 1000 ends every
 * activity and opens login.
 */
package com.zendania.xjkb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendania.xjkb.AppDeatialActivity;
import com.zendania.xjkb.BaseActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.R;
import com.zendania.xjkb.adapter.AppRenkinListAdapter;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.lv.utils.PullToRefreshLayout;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRankinFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener{
    private ListView lv;
    private AppRenkinListAdapter adapter;
    private PullToRefreshLayout pullLayout;
    private List<ApplicationMessage.AppMessage> list= new ArrayList<ApplicationMessage.AppMessage>();
    private int page=1;
    // 0 = initial load, 1 = pull to refresh, 2 = load more
    private int loadMode=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apprankin_layout, container, false);
        initView(view);
        return view;
    }
    private void initView(View view){
        MyRelativelayout relativelayout= (MyRelativelayout) view.findViewById(R.id.app_rankin_layout);
        relativelayout.finish(getActivity());
        relativelayout.setText("排行榜");
        pullLayout= (PullToRefreshLayout) view.findViewById(R.id.rankin_refresh_view);
        pullLayout.setOnRefreshListener(this);
        lv= (ListView) view.findViewById(R.id.app_rankin_lv);
        adapter=new AppRenkinListAdapter(list,getActivity());
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
        // When the view is recreated with rows already held by the fragment, they are shown
        // without a new request.
        if (list.size()==0){
            postData();
        }
    }

    private void postData() {
        // Only the first load shows the dialog; refresh and load-more use the pull layout's
        // indicators.
        if (loadMode==0){
            ShowLoadDia.show(getActivity());
        }
        Map<String,String >map=new HashMap<String,String>();
        map.put("page",""+page);
        map.put("systemtype","1");
        XhttpUtils.postHttp("api/shop_app_download.do", map, new OtherXutilCallBack() {
            @Override
            public void onNetError(String err, boolean isOnCallback) {
                    if (loadMode==0){
                    }
                    // A failed request finishes the refresh or load-more with 1, where a response
                    // finishes it with 0.
                    if (loadMode==1){
                        pullLayout.refreshFinish(1);
                    }else if (loadMode==2){
                        pullLayout.loadmoreFinish(1);
                    }

            }

            @Override
            public void onGetResoulst(String str, Gson gson) {
                ApplicationMessage messageResult=gson.fromJson(str,ApplicationMessage.class);
                if (messageResult!=null){
                    if (messageResult.code==1){
                        // Appended, so page 1 after a refresh relies on onRefresh having cleared
                        // the list.
                        list.addAll(messageResult.data);
                        adapter.notifyDataSetChanged();
                    }else{
                        if(messageResult.code==1000){
                            BaseActivity.killAllActivity();
                            BaseActivity.startLoggin();
                        }else{
                            BaseApplication.showToast(messageResult.msg);
                        }
                    }
                }else{
                    BaseApplication.showToast("数据解析异常");
                }
                // The dialog is only dismissed in mode 0, the only mode that shows it.
                if (loadMode==0){
                    ShowLoadDia.dimiss();
                }
                if (loadMode==1){
                    pullLayout.refreshFinish(0);
                }else if (loadMode==2){
                    pullLayout.loadmoreFinish(0);
                }

            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent=new Intent(getActivity(),AppDeatialActivity.class);
        intent.putExtra("id",list.get(position).appid);
        startActivity(intent);
        if (loadMode==0){
            ShowLoadDia.dimiss();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMode=1;
        // Resetting the page and clearing the rows before the request makes the new page 1 replace
        // the old list rather than add to it.
        page=1;
        list.clear();
        adapter.notifyDataSetChanged();
        postData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMode=2;
        // Requests the next page, for example 2 after 1, and its rows are appended.
        page=page+1;
        postData();
    }
}
