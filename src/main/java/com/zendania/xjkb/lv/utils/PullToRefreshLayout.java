/*
 * Moves its content vertically by pullY in onLayout, with a header bar above it and a footer bar
 * below, each edge pixels tall. While state is INIT and the Pullable content allows it,
 * dispatchTouchEvent turns finger moves into pullY. On release the layout either snaps to plus or
 * minus edge and calls the listener, or springs back to 0. It then ignores touches until a finish
 * call sets DONE; 800 ms later the state returns to INIT and the content moves back to 0.
 */
package com.zendania.xjkb.lv.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one Pullable content view (its first child). Pulling the content down past the header's
 * height starts a refresh, pulling it up past the footer's height loads more; the listener ends
 * each with refreshFinish / loadmoreFinish, 0 for success and 1 for failure.
 */
public class PullToRefreshLayout extends FrameLayout {
	private static final int INIT = 0, REFRESHING = 1, LOADING = 2, DONE = 3;
	private int state = INIT;
	private OnRefreshListener listener;
	/** 2 switches pulling up (load more) off. */
	private int canUp = 1;
	private View content;
	private TextView headTv, footTv;
	private float lastY, pullY; // pullY > 0 pulled down, < 0 pulled up
	private int edge;
	private Handler handler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content is taken before the bars are added, so child 0 is the inflated content view.
		content = getChildAt(0);
		// edge is 50 dp in pixels, for example 100 px at density 2. It must be set before addBar,
		// which uses it as the bar height.
		edge = (int) (50 * getResources().getDisplayMetrics().density);
		headTv = addBar("下拉刷新");
		footTv = addBar("上拉加载更多");
	}

	private TextView addBar(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setVisibility(INVISIBLE);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, edge));
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setCanUp(int canUp) {
		this.canUp = canUp;
	}

	public void refreshFinish(int result) {
		headTv.setText(result == 0 ? "刷新成功" : "刷新失败");
		finish();
	}

	public void loadmoreFinish(int result) {
		footTv.setText(result == 0 ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		state = DONE;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				state = INIT;
				moveTo(0);
			}
		}, 800);
	}

	private void moveTo(float y) {
		pullY = y;
		headTv.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
		footTv.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Pullable pullable = content instanceof Pullable ? (Pullable) content : null;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Halving the finger movement makes the layout move at half speed: a 200 px drag
				// gives a pull of 100 px.
				float dy = (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				if (state != INIT || pullable == null) {
					break;
				}
				// A pull already under way keeps following the finger even if the list is no
				// longer at its edge. The clamp stops a downward pull at 0 (pullY 30 with dy -50
				// gives 0), so it never turns into an upward one.
				if (pullY > 0 || pullY == 0 && dy > 0 && pullable.canPullDown()) {
					moveTo(Math.max(0, pullY + dy));
					headTv.setText(pullY >= edge ? "释放立即刷新" : "下拉刷新");
				} else if (canUp != 2 && (pullY < 0 || pullY == 0 && dy < 0 && pullable.canPullUp())) {
					moveTo(Math.min(0, pullY + dy));
					footTv.setText(-pullY >= edge ? "释放立即加载" : "上拉加载更多");
				} else {
					break;
				}
				// While the layout moves, the content does not scroll with the same finger.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state != INIT) {
					break;
				}
				// Releasing past the edge holds the bar open at exactly edge until the finish
				// call; a shorter pull springs back to 0.
				if (pullY >= edge) {
					state = REFRESHING;
					headTv.setText("正在刷新...");
					moveTo(edge);
					if (listener != null) listener.onRefresh(this);
				} else if (-pullY >= edge) {
					state = LOADING;
					footTv.setText("正在加载...");
					moveTo(-edge);
					if (listener != null) listener.onLoadMore(this);
				} else if (pullY != 0) {
					moveTo(0);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = (int) pullY, w = r - l, h = content.getMeasuredHeight();
		content.layout(0, y, w, y + h);
		// The bars stay attached to the content's edges, so a 40 px pull shows the lower 40 px of
		// the header.
		headTv.layout(0, y - edge, w, y);
		footTv.layout(0, y + h, w, y + h + edge);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
