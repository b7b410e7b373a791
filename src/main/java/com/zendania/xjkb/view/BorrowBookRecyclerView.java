/*
 * Adds pull-up-to-load-more to a list through a footer ViewHolder. When a drag moves up near the
 * end of the list and the adapter reports a footer, onTouchEvent resizes the footer with the
 * finger. It switches the footer between pull and release states at 1.5 times the footer's real
 * height. On release it either springs the footer to zero height and calls loadMore, or collapses
 * it to -50dp; loadMoreFinish collapses it again. setLayoutManager, setAdapter, setFootViewHolder
 * and addLoadMoreDataListener must all run before the first drag.
 */
package com.zendania.xjkb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.zendania.xjkb.fragment.CanBorrowBookFragment;
import com.zendania.xjkb.utils.UIUtils;

public class BorrowBookRecyclerView extends RecyclerView {
	private LinearLayoutManager layoutManager;
	private CanBorrowBookFragment.MyAdapter myadapter;
	private CanBorrowBookFragment.MyViewHolderfoot viewHolder;
	private float firstY;
	private float endY;
	private float firstY2;
	boolean isFirstMove = true;
	private int height;
	boolean isplay = false;
	/**
	 * Footer states passed to setTypeData: pull (0), release-to-load (1), loading (2) and finished
	 * (3).
	 */
	private final static int LOADSTATE_UPLOAD = 0;
	private final static int LOADSTATE_STARTLOAD = 1;
	private final static int LOADSTATE_LOADING = 2;
	private final static int LOADSTATE_LOADED = 3;
	/**
	 * Static, so every instance shares one load state; -1 means no pull has happened yet.
	 */
	private static int CURRENTSTATE = -1;
	/**
	 * How close to the end the last visible item must be to arm the pull. With the default 2 and
	 * 10 items, the last visible position must be 8 or later.
	 */
	private int showpositiontype = 2;
	private OnLodeMoreDataListener listener;
	public BorrowBookRecyclerView(Context context) {
		this(context,null);
	}

	public BorrowBookRecyclerView(Context context,@Nullable AttributeSet attrs) {
		this(context,attrs,0);
	}

	public BorrowBookRecyclerView(Context context,@Nullable AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}

	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		// The cast throws ClassCastException for any layout manager that is not a
		// LinearLayoutManager.
		layoutManager=(LinearLayoutManager) layout;
	}
	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		myadapter=(CanBorrowBookFragment.MyAdapter) adapter;

	}
	public void setShowPositionType(int type){
		showpositiontype = type;
	}
	/**
	 * Makes the first event of a gesture record a start point even when ACTION_DOWN never reached
	 * this method.
	 */
	private int getfirstY = -1;
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (getfirstY==-1){
			firstY=e.getRawY();
			getfirstY=1;
		}
		switch (e.getAction()){
			case MotionEvent.ACTION_DOWN:
				firstY = e.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				endY=e.getRawY();
				float move=endY-firstY;
				Log.e("ceshi",layoutManager.findLastVisibleItemPosition()+"...》》》"
						+layoutManager.findLastCompletelyVisibleItemPosition()+"???"+myadapter.getItemCount()+"issetfoot"+myadapter.issetfoot());
				// Arms only on an upward drag (negative move) when the end of the list is showing
				// and the adapter has a footer.
				if (move<0
						&&((layoutManager.findLastVisibleItemPosition()>=myadapter.getItemCount()-showpositiontype)
						||(layoutManager.findLastCompletelyVisibleItemPosition()>=myadapter.getItemCount()-showpositiontype))
						&& myadapter.issetfoot()){
					if (isFirstMove){
						// firstY2 marks where the drag entered the armed zone, so the footer grows
						// only from that point.
						firstY2=e.getRawY();
						isFirstMove=false;
					}
					// move2 is positive when the finger moves up. setheight starts one footer
					// height lower: with a height of 100, a drag of 260 gives 160, which is more
					// than 150 and so means release-to-load, while 140 gives 40 and means pull. A
					// value of exactly 150 keeps the current state.
					float move2=-(endY-firstY2);
					float setheight=move2-height;

					// While loading, the footer follows the raw drag, and isplay blocks any state
					// change until the finger lifts.
					if (CURRENTSTATE==LOADSTATE_LOADING){
						viewHolder.setHeight((int) move2);
						isplay=true;

					}else if (!isplay){
						viewHolder.setHeight((int) setheight);
						if (setheight>height*1.5){
							CURRENTSTATE = LOADSTATE_STARTLOAD;
							viewHolder.setTypeData(CURRENTSTATE);
						}else if (setheight<height*1.5){
							CURRENTSTATE = LOADSTATE_UPLOAD;
							viewHolder.setTypeData(CURRENTSTATE);
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				// Per-gesture flags are reset so the next drag starts fresh.
				getfirstY=-1;
				isFirstMove=true;
				isplay = false;
				if (CURRENTSTATE == LOADSTATE_STARTLOAD){
					Log.e("ACTION_UP","ACTION_UP");
					returnposition2(viewHolder.getHeight());
					CURRENTSTATE = LOADSTATE_LOADING;
					viewHolder.setTypeData(CURRENTSTATE);
					// The footer is set to loading before loadMore runs, so a drag during the load
					// takes the LOADING branch above.
					listener.loadMore();
				}else if (CURRENTSTATE == LOADSTATE_LOADING){
					returnposition2(viewHolder.getHeight());
				}else if (CURRENTSTATE == LOADSTATE_UPLOAD){
					returnposition(viewHolder.getHeight());
				}
				break;
			default:
				break;
		}

		return super.onTouchEvent(e);
	}

	/**
	 * Animates the footer from padd down to -50dp over 500 ms. The ValueAnimator only supplies the
	 * fraction: with padd 200 and -50dp equal to -150 px, halfway gives 200 + 0.5 × (-350) = 25.
	 */
	public void returnposition(final int padd){
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float animatedFraction = valueAnimator.getAnimatedFraction();
				viewHolder.setHeight(evaluate(animatedFraction, padd, -UIUtils.dip2px(50)));
			}
		});
		valueAnimator.setDuration(500);
		valueAnimator.start();
	}
	/**
	 * Same as returnposition, but the footer ends at height 0, so it stays visible while loading.
	 */
	public void returnposition2(final int padd){
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float animatedFraction = valueAnimator.getAnimatedFraction();
				viewHolder.setHeight(evaluate(animatedFraction, padd, 0));
			}
		});
		valueAnimator.setDuration(500);
		valueAnimator.start();
	}
	/**
	 * Linear interpolation between the two values; the cast to int truncates toward zero.
	 */
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int startInt = startValue;
		return (int)(startInt + fraction * (endValue - startInt));
	}
	public void setFootViewHolder(ViewHolder viewholder){
		viewHolder=(CanBorrowBookFragment.MyViewHolderfoot) viewholder;
		// The footer's real height is the base for the pull thresholds in onTouchEvent.
		height=viewHolder.getrealHeight();
		CanBorrowBookFragment.MyAdapter adapter =(CanBorrowBookFragment.MyAdapter) getAdapter();
		// Reads getAdapter(), so setAdapter must be called before this.
		adapter.setFootViewHolder(viewholder);
	}
	public interface OnLodeMoreDataListener{
		void loadMore();
	}

	public void addLoadMoreDataListener(OnLodeMoreDataListener listener){
		this.listener=listener;
	}

	/**
	 * Sets the finished state and collapses the footer, so the next pull starts again from LOADED.
	 */
	public void loadMoreFinish(){
		CURRENTSTATE = LOADSTATE_LOADED;
		returnposition(viewHolder.getHeight());
		viewHolder.setTypeData(CURRENTSTATE);
	}
}
