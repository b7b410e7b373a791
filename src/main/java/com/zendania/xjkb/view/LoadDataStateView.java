/*
 * Overlays a page with one of three panels (empty, error or loading) and swaps to the page's
 * content view on success. The content view must be registered with setSupernatantView before any
 * showstateview call, because every non-success state hides it and success shows it. When a
 * TryRequesetListener is set, tapping either retry text switches to the loading panel and then
 * asks the listener to fetch again. The outcome appears only through a later showstateview call.
 */
package com.zendania.xjkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.R;

/**
 * 加载布局
 */
public class LoadDataStateView extends RelativeLayout implements View.OnClickListener {

    /**
     * These are the state codes showstateview accepts. They are public static but not final, so
     * reassigning one changes which value each branch matches.
     */
    public static int LOADSTATEN_NOTHING = 0;//无数据
    public static int LOADSTATEN_ERRE = 1;//加载错误
    public static int LOADSTATEN_LOADING = 2;//加载中
    public static int LOADSTATEN_SUCCESS = 3;//加载成功
    private LinearLayout load_nothing;
    private LinearLayout load_erre;
    private LinearLayout load_loading;
    private TextView tv_nothingtry;
    private TextView tv_erretry;
    private TextView tv_loading;
    private ImageView iv_nothing;
    private ImageView iv_erre;
    private View view;
    private View supernatantView;

    /**
     * Both shorter constructors chain to the three-argument one, so initUI runs exactly once
     * however the view is created.
     */
    public LoadDataStateView(Context context) {
        this(context, null);
    }

    public LoadDataStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadDataStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        // Inflating with this as the root attaches the layout to this view and returns this, so
        // view and this are the same object.
        view = View.inflate(getContext(), R.layout.loaddatastate_layout, this);
        load_nothing = (LinearLayout) view.findViewById(R.id.load_nothing);
        load_erre = (LinearLayout) view.findViewById(R.id.load_erre);
        load_loading = (LinearLayout) view.findViewById(R.id.load_loading);
        tv_nothingtry = (TextView) view.findViewById(R.id.tv_nothingtry);
        tv_erretry = (TextView) view.findViewById(R.id.tv_erretry);
        tv_loading = (TextView) view.findViewById(R.id.tv_loading);
        iv_nothing= (ImageView) view.findViewById(R.id.iv_nothing);
        iv_erre= (ImageView) view.findViewById(R.id.iv_erre);

        //重新加载数据
        tv_erretry.setOnClickListener(this);
        tv_nothingtry.setOnClickListener(this);
    }
    /**
     * 设置加载错误显示的信息的图标
     */

    public void setErreImageviewSrc(int id){

        iv_erre.setImageResource(id);
    }

    /**
     * 设置加载为空时显示的图片
     */
    public void  setNothingImageviewSrc(int id){
        iv_nothing.setImageResource(id);
    }

    /**
     * 设置加载中文本框显示的文字
     */
    public void setLoadingTextView(String s) {
        tv_loading.setText(s);
    }

    /**
     * 设置页面成功加载所显示的控件
     */
    public void setSupernatantView(View view) {
        // The content is hidden at once so it stays out of sight until showstateview receives the
        // success state.
        supernatantView = view;
        supernatantView.setVisibility(View.GONE);
    }

    /**
     * 根据传入的状态显示不同view
     *
     * @param state 加载的状态
     */
    public void showstateview(int state) {
        // Error, loading and nothing each make this view visible with exactly one panel shown and
        // the content hidden; for example, state 1 shows only load_erre. Any value outside 0 to 3
        // changes nothing.
        if (state == LOADSTATEN_ERRE) {
            setVisibility(View.VISIBLE);
            load_nothing.setVisibility(GONE);
            load_loading.setVisibility(GONE);
            load_erre.setVisibility(VISIBLE);
            supernatantView.setVisibility(View.GONE);
        } else if (state == LOADSTATEN_LOADING) {
            setVisibility(View.VISIBLE);
            load_nothing.setVisibility(GONE);
            load_loading.setVisibility(VISIBLE);
            load_erre.setVisibility(GONE);
            supernatantView.setVisibility(View.GONE);
        } else if (state == LOADSTATEN_NOTHING) {
            setVisibility(View.VISIBLE);
            load_nothing.setVisibility(VISIBLE);
            load_loading.setVisibility(GONE);
            load_erre.setVisibility(GONE);
            supernatantView.setVisibility(View.GONE);
        } else if (state == LOADSTATEN_SUCCESS) {
            // Success hides this view and shows the content. The content is made visible only if
            // it is currently GONE, so an INVISIBLE content view is left as it is.
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
            if (supernatantView.getVisibility() == View.GONE) {
                supernatantView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * @param view 重新加载时的点击监听
     */
    @Override
    public void onClick(View view) {
        // Without a listener, taps do nothing. With one, loading is shown before tryRequestData,
        // so the loading panel is up before the request starts, and any state set inside
        // tryRequestData overrides it.
        if (tryRequesetListener != null) {
            showstateview(LOADSTATEN_LOADING);
            tryRequesetListener.tryRequestData();
        }
    }

    /**
     * 加载数据状态回调接口
     */
    public interface TryRequesetListener {
        void tryRequestData();
    }

    private TryRequesetListener tryRequesetListener;

    public void setTryRequesetListener(TryRequesetListener tryRequesetListener) {
        this.tryRequesetListener = tryRequesetListener;
    }
}
