/*
 * Lists apps by label. The first view creation fetches the label list, selects the first label and
 * loads page one of its apps. Tapping classTv opens a popup of labels, and picking a different
 * label clears the list and reloads it. Pull-to-refresh resets to page 1, and load-more asks for
 * the next page. loadMode chooses the indicator each request shows and finishes: the loading
 * dialog for 0, the refresh header for 1, the load-more footer for 2. Results are appended to the
 * list the adapter shares, and code 1000 ends every activity and opens login.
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
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.zendania.xjkb.AppDeatialActivity;
import com.zendania.xjkb.BaseActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.R;
import com.zendania.xjkb.adapter.AppRenkinListAdapter;
import com.zendania.xjkb.adapter.TextAdapter;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.lv.utils.PullToRefreshLayout;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.PopupWindowHolper;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAllFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private TextView classTv;
    private AppRenkinListAdapter adapter;
    private PullToRefreshLayout pullLayout;
    /**
     * classLists and idlists are parallel. Index i holds the name and the id of the same label,
     * and postclassData fills both together.
     */
    private List<String> classLists = new ArrayList<String>();
    private List<String> idlists = new ArrayList<String>();
    private ListView lv;
    private String labelid;
    /**
     * Page number sent to the server, starting at 1.
     */
    private int page = 1;
    private String labelName = "";
    private List<ApplicationMessage.AppMessage> list = new ArrayList<ApplicationMessage.AppMessage>();
    // 0 = initial load, 1 = pull to refresh, 2 = load more
    private int loadMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appall_layout, container, false);
        PopupWindowHolper.init(getActivity());
        initView(view);
        return view;
    }
    private void initView(View view){
        MyRelativelayout relativelayout= (MyRelativelayout) view.findViewById(R.id.app_all_layout);
        relativelayout.finish(getActivity());
        relativelayout.setText("全部");
        pullLayout= (PullToRefreshLayout) view.findViewById(R.id.all_refresh_view);
        pullLayout.setOnRefreshListener(this);
        classTv= (TextView) view.findViewById(R.id.all_class_tv);
        classTv.setOnClickListener(this);
        lv= (ListView) view.findViewById(R.id.app_all_lv);
        adapter=new AppRenkinListAdapter(list,getActivity());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent=new Intent(getActivity(), AppDeatialActivity.class);
                // position indexes list directly to find the appid passed to the detail screen.
                intent.putExtra("id",list.get(position).appid);
                startActivity(intent);
            }
        });
        // When the view is recreated and the fragment keeps its fields, labels are fetched only if
        // neither labels nor apps are loaded yet. Otherwise the saved label name is shown again.
        if (classLists.size()==0){
            if (list.size()==0){
                postclassData();
            }
        }else {
            // The trailing space matches the text set on every label change. labelName keeps the bare
            // name.
            classTv.setText(labelName+" ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_class_tv:
                // Before the labels arrive, tapping does nothing.
                if (classLists.size() > 0) {
                    View vie = LayoutInflater.from(getActivity()).inflate(R.layout.class_list_layout, null);
                    ListView lv = (ListView) vie.findViewById(R.id.class_list_lv);
                    // The adapter receives the current label text, trailing space included.
                    TextAdapter adapter = new TextAdapter(classLists, getActivity(), classTv.getText().toString());
                    lv.setAdapter(adapter);
                    int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    lv.setOnItemClickListener(this);
                    // Popup width is two fifths of the display width, divided first. For example,
                    // 1080 px gives 1080/5*2 = 432 px.
                    PopupWindowHolper.getInstance().initPopupWindow(classTv, vie, width / 5 * 2,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
        }

    }

    private void postclassData() {
        // On success with at least one label, this dialog stays up and postListData dismisses it.
        // Every other response path dismisses it here.
        ShowLoadDia.show(getActivity());
        Map<String, String> map = new HashMap<String, String>();
        XhttpUtils.postHttp("api/shop_app_label.do", map, new OtherXutilCallBack() {
            @Override
            public void onNetError(String err, boolean isOnCallback) {

            }

            @Override
            public void onGetResoulst(String str, Gson gson) {
                ApplicationMessage messageResult = gson.fromJson(str, ApplicationMessage.class);
                if (messageResult != null) {
                    if (messageResult.code == 1) {
                        for (int i = 0; i < messageResult.data.size(); i++) {
                            classLists.add(messageResult.data.get(i).labelname);
                            idlists.add(messageResult.data.get(i).id);
                        }
                        if (idlists.size() > 0) {
                            classTv.setText(messageResult.data.get(0).labelname + " ");
                            labelid = idlists.get(0);
                            labelName = classLists.get(0);
                            // Mode 1 keeps postListData from showing a second dialog while this
                            // one is still up. It also makes the result call refreshFinish.
                            loadMode = 1;
                            postListData();
                        } else {
                            ToastUtils.show(getActivity(), "暂无数据");
                            ShowLoadDia.dimiss();
                        }
                    } else {
                        // Code 1000 closes every activity through BaseActivity and starts the
                        // login screen.
                        if (messageResult.code == 1000) {
                            BaseActivity.killAllActivity();
                            BaseActivity.startLoggin();
                            ShowLoadDia.dimiss();
                        } else {
                            ShowLoadDia.dimiss();
                            BaseApplication.showToast(messageResult.msg);
                        }
                    }
                } else {
                    ShowLoadDia.dimiss();
                    BaseApplication.showToast("数据解析异常");
                }
            }
        });
    }

    private void postListData() {
        // Only the first load of a label shows the dialog; refresh and load-more rely on the pull
        // layout's own indicators.
        if (loadMode == 0) {
            ShowLoadDia.show(getActivity());
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("labelid", labelid);
        map.put("page", "" + page);
        map.put("systemtype", "1");
        XhttpUtils.postHttp("api/shop_listapp_label.do", map, new OtherXutilCallBack() {
            @Override
            public void onNetError(String err, boolean isOnCallback) {
                // A failed request finishes the refresh or load-more with 1, where a response
                // finishes it with 0.
                if (loadMode != 0) {
                    if (loadMode == 1) {
                        pullLayout.refreshFinish(1);
                    } else {
                        pullLayout.loadmoreFinish(1);
                    }
                }
            }

            @Override
            public void onGetResoulst(String str, Gson gson) {
                ApplicationMessage messageResult = gson.fromJson(str, ApplicationMessage.class);
                if (messageResult != null) {
                    if (messageResult.code == 1) {
                        // Rows are appended, so a fresh page 1 depends on the caller having
                        // cleared the list beforehand.
                        list.addAll(messageResult.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (messageResult.code == 1000) {
                            BaseActivity.killAllActivity();
                            BaseActivity.startLoggin();
                        } else {
                            BaseApplication.showToast(messageResult.msg);
                        }
                    }
                } else {
                    BaseApplication.showToast("数据解析异常");
                }
                // Dismissed in every mode, which also closes the dialog left open by
                // postclassData.
                ShowLoadDia.dimiss();
                if (loadMode != 0) {
                    if (loadMode == 1) {
                        pullLayout.refreshFinish(0);
                    } else {
                        pullLayout.loadmoreFinish(0);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes whether or not the label changes.
        PopupWindowHolper.getInstance().dimissPop();
        // Picking the current label again does nothing. The check uses labelName because classTv's
        // text carries a trailing space.
        if (!labelName.equals(classLists.get(position))) {
            classTv.setText(classLists.get(position) + " ");
            labelName = classLists.get(position);
            labelid = idlists.get(position);
            // The old label's apps disappear at once, before the new request returns.
            list.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            // Mode 0 makes this load show the dialog.
            loadMode = 0;
            postListData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMode = 1;
        // Both branches reset to page 1; the list is cleared and the adapter notified only when
        // there is something to clear.
        if (list.size() > 0) {
            list.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            postListData();
        } else {
            page = 1;
            postListData();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMode = 2;
        // Moves to the next page, for example 1 to 2, and its rows are appended below the current
        // ones.
        page++;
        postListData();
    }
}
