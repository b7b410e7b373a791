/*
 * Runs an app search screen. The editor's search action or a tap on a history entry resets to page
 * 1 and posts the query, and pull-up load-more then grows the result list one page at a time.
 * Search history is kept in SaveUtils storage as "&"-separated text with its last character
 * dropped before splitting. It is mirrored in historyList, which backs both the editor's adapter
 * and the history list. The page and loadMode fields are shared between the triggers and the
 * response callback, which uses loadMode to pick the load-more finishing call and the empty-result
 * toast. A global layout listener compares the visible window frame with the root view's height to
 * show history only while the keyboard is up.
 */
package com.zendania.xjkb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.zendania.xjkb.AppDeatialActivity;
import com.zendania.xjkb.BaseActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.R;
import com.zendania.xjkb.adapter.AppRenkinListAdapter;
import com.zendania.xjkb.adapter.SearchHistoryAdapter;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.lv.utils.PullToRefreshLayout;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.SaveUtils;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSearchFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private AutoCompleteTextView ed;
    private ListView lv;
    private AppRenkinListAdapter adapter;
    private PullToRefreshLayout pullLayout;
    private InputMethodManager imm;
    private SearchHistoryAdapter aHistoryAdapter;
    private ListView historyLv;
    private LinearLayout lay;
    private TextView delTv;
    private View historyView;
    /**
     * Status bar plus navigation bar height in pixels, subtracted in onGlobalLayout so those bars
     * are not counted as keyboard.
     */
    private int addtionHeight;
    /**
     * The page number sent with each request; it is reset to 1 for every new search and
     * incremented by each load-more.
     */
    private int page = 1;
    private int loadMode = 0;//搜索模式：0 搜索内容  2更多数据
    /**
     * One list backs both SearchHistoryAdapter instances, so the suggestions and the visible
     * history always show the same entries.
     */
    List<String> historyList = new ArrayList<>();
    private List<ApplicationMessage.AppMessage> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ed = (AutoCompleteTextView) view.findViewById(R.id.actom_my_ed);
        lv = (ListView) view.findViewById(R.id.app_search_lv);
        adapter = new AppRenkinListAdapter(list, getActivity());
        pullLayout = (PullToRefreshLayout) view.findViewById(R.id.search_refresh_view);
        pullLayout.setOnRefreshListener(this);
        initHistoryView(view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Each new search clears the results and starts again at page 1. Returning false
                // lets the editor's default handling still run.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String content = ed.getText().toString();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loadMode = 0;
                    // Empty text only shows a toast and sends no request; the results were already
                    // cleared above.
                    if (content.equals("")) {
                        ToastUtils.show(getActivity(), "请输入搜索内容");
                    } else {
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
                        //存入历史纪录
                        saveHistory(content);
                        //显示对话框
                        ShowLoadDia.show(getActivity(), "正在搜索应用...");
                        //加载数据
                        initData(content);
                    }
                }
                return false;
            }
        });
    }

    private void initHistoryView(View view) {
        // For a stored value "a&b&", the code passes "a&b" to addList, which yields the entries a
        // and b.
        String searchStr = SaveUtils.getsearchMesg(getActivity(), "sear");
        if (!searchStr.equals("")) {
            addList(searchStr.substring(0, searchStr.length() - 1));
        }
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With zero width and height, the editor's suggestion popup has no size, although the
        // adapter stays attached; history is shown through historyLv instead.
        ed.setDropDownWidth(0);
        ed.setDropDownHeight(0);
        ed.setThreshold(0);
        historyView = view.findViewById(R.id.sea_his_view);
        historyLv = (ListView) historyView.findViewById(R.id.his_lv);
        delTv = (TextView) view.findViewById(R.id.his_del_tv);
        aHistoryAdapter = new SearchHistoryAdapter(historyList, getActivity(), delTv);
        ed.setAdapter(aHistoryAdapter);
        historyLv.setAdapter(aHistoryAdapter);
        historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The search repeats the editor path (clear results, page 1, mode 0), but takes
                // its text from the tapped history entry.
                ed.setText(historyList.get(i));
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadMode = 0;
                String content = ed.getText().toString();
                ShowLoadDia.show(getActivity(), "正在搜索应用...");
                //加载数据
                initData(content);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
            }
        });
        lay = (LinearLayout) view.findViewById(R.id.ser_lay);
        //状态栏与导航栏的高度
        addtionHeight = getStatusBarHeight() + getNavigationHeight(getActivity());
        delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored history, the in-memory list and the adapter are cleared together, so the
                // three stay consistent.
                SaveUtils.deletInfo(getActivity());
                historyList.clear();
                aHistoryAdapter.notifyDataSetChanged();
                imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
            }
        });

        // Registered here and removed in onDestroy.
        lay.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    //加载数据
    private void initData(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("page", page + "");
        map.put("systemtype","1");
        XhttpUtils.postHttp("api/shop_app_search.do", map, new OtherXutilCallBack() {
            @Override
            public void onGetResoulst(String str, Gson gson) {
                ApplicationMessage messageResult = gson.fromJson(str, ApplicationMessage.class);
                // In load-more mode the footer is finished with 0 as soon as any response arrives,
                // before the result code is checked.
                if(loadMode == 2){
                    pullLayout.loadmoreFinish(0);
                }
                if (messageResult != null) {
                    // Code 1 appends results, code 1000 closes all activities and starts login,
                    // and any other code shows a toast that depends on loadMode.
                    if (messageResult.code == 1) {
                        // Results are appended, so load-more pages accumulate; a new search
                        // cleared the list beforehand.
                        list.addAll(messageResult.data);
                        adapter.notifyDataSetChanged();
                    } else if (messageResult.code == 1000) {
                        BaseActivity.killAllActivity();
                        BaseActivity.startLoggin();
                    } else {
                        if (loadMode == 0) {
                            ToastUtils.show(getActivity(), "抱歉！暂时搜索不到该内容");
                        } else if(loadMode == 2) {
                            ToastUtils.show(getActivity(), "暂无更多数据");
                        }
                    }

                } else {
                    // Reached when parsing yields null.
                    BaseApplication.showToast("数据解析异常");
                }
                // The dialog is closed on every parsed response; on a network error
                // OtherXutilCallBack closes it.
                ShowLoadDia.dimiss();
            }

            @Override
            public void onNetError(String str, boolean isOhter) {
                // A network error during load-more finishes the footer with 1; in search mode
                // nothing is finished here.
                if(loadMode == 2){
                    pullLayout.loadmoreFinish(1);
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), AppDeatialActivity.class);
        // Position i indexes list directly, since no header views are added to this ListView.
        intent.putExtra("id", list.get(i).appid);
        startActivity(intent);
    }

    //刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down does not reload; the handler just ends the refresh with 1 after 500 ms. The
        // Handler binds to the calling thread's looper.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullLayout.refreshFinish(1);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Requests the next page for whatever text is currently in the editor.
        loadMode = 2;
        page++;
        initData(ed.getText().toString());
    }


    private void addList(String str) {
        // Entries are added only when historyList is empty, so a second call adds nothing.
        if (historyList.size() <= 0) {
            String[] search = str.split("&");
            for (int i = 0; i < search.length; i++) {
                historyList.add(search[i]);
            }
        }
    }

    private void saveHistory(String content) {
        String st = SaveUtils.getsearchMesg(getActivity(), "sear");
        // Content is saved and listed only if no stored entry equals it; for example, with "a&b&"
        // stored and content "b", nothing is added.
        if (st.length() > 0) {
            String[] search = st.substring(0, st.length() - 1).split("&");
            boolean flag = true;
            for (int i = 0; i < search.length; i++) {
                if (content.equals(search[i])) {
                    flag = false;
                }
            }
            if (flag) {
                SaveUtils.searchInfo(getActivity(), content);
                historyList.add(content);
            }
        } else {
            SaveUtils.searchInfo(getActivity(), content);
            historyList.add(content);
        }
        // A new adapter is built over historyList and set on both views each time, even when
        // nothing was added.
        aHistoryAdapter = null;
        aHistoryAdapter = new SearchHistoryAdapter(historyList, getActivity(), delTv);
        ed.setAdapter(aHistoryAdapter);
        historyLv.setAdapter(aHistoryAdapter);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if the resource is missing, the id is 0 and the
        // height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getNavigationHeight(Context activity) {
        Resources resources = activity.getResources();
        // Same lookup as getStatusBarHeight, returning 0 when the platform defines no such
        // dimension.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initHistoryView; the older removal method is used
        // only below API 16.
        if (lay != null && lay.getViewTreeObserver() != null) {
            ViewTreeObserver obs = lay.getViewTreeObserver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //removeGlobalOnLayoutListener自API 16起已废弃
                obs.removeOnGlobalLayoutListener(this);
            } else {
                obs.removeGlobalOnLayoutListener(this);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        lay.getWindowVisibleDisplayFrame(r);
        int screeHeight = lay.getRootView().getHeight();
        // For example, a root height of 1920, a visible frame of height 1000 and addtionHeight 200
        // give 720, which is over 100, so the keyboard counts as shown. A frame of height 1720
        // gives 0 and hides the history.
        int keyHeight = screeHeight - (r.bottom - r.top) - addtionHeight;
        if (keyHeight > 100) {
            //表示键盘弹出
            //弹出导航界面
            if (historyList.size() > 0) {
                historyView.setVisibility(View.VISIBLE);
            }
        } else {
            historyView.setVisibility(View.GONE);
        }
    }
}
