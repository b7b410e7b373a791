/*
 * Shows a recommended-apps screen: an auto-flipping image banner above an always-expanded, grouped
 * list of apps, both inside a pull-to-refresh scroll container. Loading is a two-step chain.
 * initData posts the advert request, and only its success callback fills the banner and calls
 * postListData for the grouped list, so a failed advert request leaves the list unrequested. The
 * loadMode field, set to 1 by a pull-down, decides whether responses close the loading dialog or
 * end the refresh animation. Tapping a child row opens the detail screen with that app's id, and
 * the scan icon opens the capture screen.
 */
package com.zendania.xjkb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.zendania.xjkb.AppDeatialActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.adapter.ApplicationExAdapter;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.convenientbanner.CBViewHolderCreator;
import com.zendania.xjkb.convenientbanner.ConvenientBanner;
import com.zendania.xjkb.convenientbanner.NetworkImageHolderView;
import com.zendania.xjkb.lv.utils.PullToRefreshLayout;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRecomFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener{
    private ExpandableListView lv;
    private ApplicationExAdapter exAdapter;
    private PullToRefreshLayout pullLayout;
    private MyScrollView scrollview;
    /**
     * Backing list shared by reference with exAdapter; it is cleared and refilled in place rather
     * than replaced, so the adapter always reads the current data.
     */
    private List<ApplicationMessage.AppMessage> appLists = new ArrayList<>();
    /**
     * Once onRefresh sets this to 1, nothing sets it back, so every later load takes the
     * refresh-mode branches.
     */
    private int loadMode = 0;//0是第一次加载  1是下拉刷新
    private ConvenientBanner connbanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_layout, container, false);
        Log.e("onCreateView==","走一次");
        initView(view);
        initData();
        return view;
    }


    //初始化控件
    private void initView(View view) {
        MyRelativelayout relativelayout = (MyRelativelayout) view.findViewById(R.id.app_recom_layout);
        relativelayout.finish(getActivity());
        relativelayout.setText("推荐");
        ImageView saoIv = (ImageView) view.findViewById(R.id.application_sao_iv);
        saoIv.setOnClickListener(this);
        pullLayout = (PullToRefreshLayout) view.findViewById(R.id.recom_reresh_view);
        pullLayout.setOnRefreshListener(this);
        pullLayout.setCanUp(2);
        scrollview = (MyScrollView) view.findViewById(R.id.recom_scroll);
        // Must run after scrollview is assigned, because disableAutoScrollToBottom works on that
        // field.
        disableAutoScrollToBottom();
        connbanner = (ConvenientBanner) view.findViewById(R.id.convenientbanner);
        lv = (ExpandableListView) view.findViewById(R.id.application_lv);
        // The adapter starts over the still-empty list; rows appear only after postListData fills
        // appLists and calls notifyDataSetChanged.
        exAdapter = new ApplicationExAdapter(appLists, getActivity());
        lv.setAdapter(exAdapter);
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                //跳转到应用详情页
                Intent intent = new Intent(getActivity(),AppDeatialActivity.class);
                // i picks the group in appLists and i1 the app inside that group's groupapp list;
                // for example, i=1 and i1=2 opens the third app of the second group.
                intent.putExtra("id",appLists.get(i).groupapp.get(i1).appid);
                startActivity(intent);
                Log.e("AppRecomFragment","onChildClick");
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        connbanner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        connbanner.stopTurning();
    }

    /**
     * The scroll view takes focus before its descendants and requests focus on every touch, so it
     * holds focus instead of a child, and it is not scrolled to bring a focused child into view.
     * onTouch returns false, so normal scrolling still gets the event.
     */
    private void disableAutoScrollToBottom() {
        scrollview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollview.setFocusable(true);
        scrollview.setFocusableInTouchMode(true);
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    //加载网络数据
    private void initData() {

        // The dialog is shown only on the first load; a pull-down relies on the refresh header as
        // its indicator.
        if (loadMode == 0) {
            ShowLoadDia.show(getActivity());
        }
        Map<String, String> map = new HashMap<>();
        XhttpUtils.postHttp("api/shop_app_advert.do", map, new OtherXutilCallBack() {
            @Override
            public void onNetError(String str, boolean isOth) {
                Log.e("AppRecomFragment", str);
                // In refresh mode the header is ended with 1 here, while the success path in
                // postListData passes 0.
                if (loadMode == 1) {
                    pullLayout.refreshFinish(1);
                }
            }

            @Override
            public void onGetResoulst(String str, Gson gson) {
                // The parsed data list becomes the banner's pages; each page is built by a new
                // NetworkImageHolderView.
                final ApplicationMessage messageResult = gson.fromJson(str, ApplicationMessage.class);
                connbanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, messageResult.data)
                        .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
                // The list request starts only after the banner response, so the two requests
                // never run at the same time.
                postListData();
            }
        });

    }

    private void postListData() {
        Map<String, String> map = new HashMap<>();
        XhttpUtils.postHttp("api/shop_listapp_group.do", map, new MyXutilCallBack() {
            @Override
            public void onNetError(String str, boolean isOth) {
                Log.e("AppRecomFragment", str);
                if (loadMode == 1) {
                    pullLayout.refreshFinish(1);
                }
            }

            @Override
            public void onGetResoulsts(ApplicationMessage messageResult) {
                // Clearing before addAll replaces the old groups instead of appending to them.
                appLists.clear();
                appLists.addAll(messageResult.data);
                // Every group is expanded, and the group click listener returns true to consume
                // clicks, so groups cannot be collapsed. setGroupIndicator(null) removes the
                // expand arrow.
                for (int i = 0; i < appLists.size(); i++) {
                    lv.expandGroup(i);
                }
                lv.setGroupIndicator(null);
                lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                        return true;
                    }
                });
                exAdapter.notifyDataSetChanged();
                if (loadMode == 1) {
                    pullLayout.refreshFinish(0);
                }
                // The dialog opened in initData is closed only on this success path.
                if (loadMode == 0) {
                    ShowLoadDia.dimiss();
                }
            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // loadMode must be set before initData runs, so no dialog is shown and the callbacks
        // finish the refresh header.
        loadMode = 1;
        // The list is emptied and redrawn at once, so it stays blank until postListData refills
        // it.
        appLists.clear();
        initData();
        if (exAdapter != null) {
            exAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.application_sao_iv:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // The capture screen receives the extra "type" with the value 2.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }

    }
}
