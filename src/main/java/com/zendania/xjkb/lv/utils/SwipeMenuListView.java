/*
 * setAdapter wraps the given adapter in MenuAdapter, which puts each row view into a MenuLayout
 * with a row of menu buttons to its right. onTouchEvent tracks the touched row in touchView. A
 * horizontal drag past the touch slop sets swiping, takes the gesture from the list and scrolls
 * that row; release settles the row fully open or closed. When swiping is off or no creator is
 * set, touches go to the plain ListView.
 */
package com.zendania.xjkb.lv.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows, while touch is on (setIsTouch), slide left under the finger to show the
 * menu that the SwipeMenuCreator makes for them. A tap on a menu button calls the
 * OnMenuItemClickListener with the row's position and the button's index; the row closes again
 * unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Off by default, so rows do not swipe until setIsTouch(true) is called.
	 */
	private boolean isTouch = false;
	private int touchSlop;
	private float downX, downY;
	private int startScroll;
	private boolean swiping;
	/**
	 * The row touched last; touching another row or turning swiping off closes it.
	 */
	private MenuLayout touchView;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	/**
	 * Turns swiping on or off; turning it off closes an open row.
	 */
	public void setIsTouch(boolean isTouch) {
		this.isTouch = isTouch;
		if (!isTouch && touchView != null) {
			touchView.scrollTo(0, 0);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isTouch || menuCreator == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				// Turns the list position under the finger into a child index; a touch outside any
				// row gives no MenuLayout, and touchView becomes null.
				View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
				MenuLayout view = child instanceof MenuLayout ? (MenuLayout) child : null;
				// Touching another row closes the one that is open.
				if (touchView != null && touchView != view) {
					touchView.scrollTo(0, 0);
				}
				touchView = view;
				startScroll = view == null ? 0 : view.getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				// dx is positive when the finger moves left, which opens the menu.
				float dx = downX - ev.getX();
				// A swipe starts only when the horizontal distance passes the touch slop and is
				// larger than the vertical one, so vertical scrolls stay with the list.
				if (!swiping && touchView != null && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					// The list drops its own press and scroll handling for this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// For example, a start scroll of 0 and a 60 px drag left scroll the row to 60;
					// swipe caps this at the menu's width.
					touchView.swipe((int) (startScroll + dx));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Both a lift and a cancel settle the row, so a gesture the list loses does
					// not leave the row half open.
					touchView.settle();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Puts each row of the given adapter into a MenuLayout; data changes of the given adapter
	 * reach the list directly.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a MenuLayout can be reused; its inner content is passed on as convertView to
			// the wrapped adapter.
			MenuLayout layout = convertView instanceof MenuLayout ? (MenuLayout) convertView : null;
			View content = adapter.getView(position, layout == null ? null : layout.content, parent);
			// If the wrapped adapter returned a different view, a new MenuLayout and a new menu
			// from the creator are made; a reused layout keeps the menu it was built with.
			if (layout == null || layout.content != content) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				layout = new MenuLayout(content, menu);
			}
			// The position is stored at each bind, so a click on a recycled row reports the row's
			// current position. Scrolling back to 0 shows reused rows closed.
			layout.position = position;
			layout.scrollTo(0, 0);
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
			// the list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	/**
	 * A row: the adapter's view at full width with the menu buttons laid out to its right, shown
	 * by scrolling the row left by up to the menu's width.
	 */
	private class MenuLayout extends ViewGroup {
		private View content;
		private LinearLayout menuView;
		private int menuWidth;
		private int position;

		MenuLayout(View content, final SwipeMenu menu) {
			super(content.getContext());
			this.content = content;
			// A view can have only one parent, so content is detached before the addView below.
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(getContext());
				button.setText(item.getTitle());
				button.setTextSize(item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) {
							scrollTo(0, 0);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				// The menu's width is the sum of its buttons' widths; for example, two buttons of
				// 90 px give 180.
				menuWidth += item.getWidth();
			}
			addView(content);
			addView(menuView);
		}

		void swipe(int x) {
			// Clamps the scroll to the range 0 to menuWidth, so the row never scrolls right of its
			// start nor past the last button.
			scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
		}

		/**
		 * Opens the menu fully when more than half of it shows, else closes it.
		 */
		void settle() {
			// With menuWidth 180, a scroll of 100 opens the row to 180, and a scroll of 90 closes
			// it to 0.
			scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			// A positive fixed height from the content's layout params is kept; otherwise the
			// content picks its own height.
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			// The menu is placed just right of the visible width, so it shows only when the row is
			// scrolled left.
			menuView.layout(width, 0, width + menuWidth, content.getMeasuredHeight());
		}
	}
}
