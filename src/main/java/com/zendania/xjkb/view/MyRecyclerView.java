/*
 * A RecyclerView that adds pull-up-to-load-more: while the list end is visible and the finger
 * moves upward, it resizes a footer view holder with the drag distance and switches the footer
 * between release-to-load and not-yet states. On release it either calls the listener's loadMore
 * or animates the footer back. It casts its adapter and layout manager to the borrow-record
 * activity's adapter and LinearLayoutManager, so those must be set, then setFootViewHolder and
 * addRefrushData called, before touches arrive. loadMoreFinish ends a load by marking it loaded
 * and shrinking the footer; the load state is a static field shared by every instance.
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

import com.zendania.xjkb.BorrowbookRecordActivity;
import com.zendania.xjkb.utils.UIUtils;

public class MyRecyclerView extends RecyclerView {
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = (LinearLayoutManager) layout;
    }

    private LinearLayoutManager layoutManager;
    private float firstY;
    private float endY;
    private float firstY2;
    private int height;
    /**
     * Holds one of the LOADSTATE values; starts at -1, for which a release starts no animation.
     */
    private static int CURRENTSTATE = -1;
    private static final int LOADSTATE_UPLOAD = 0;
    private static final int LOADSTATE_STARTLOAD = 1;
    private static final int LOADSTATE_LOADING = 2;
    private static final int LOADSTATE_LOADED = 3;
    private BorrowbookRecordActivity.MyViewHolderfoot viewHolder;
    private BorrowbookRecordActivity.Myadapter myadapter;
    /**
     * firstMove marks the first qualifying move of a gesture; isplay marks that the footer was
     * dragged during a load, which blocks state changes until release.
     */
    boolean firstMove = true;
    boolean isplay = false;
    private int showpositiontype = 1;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        myadapter = (BorrowbookRecordActivity.Myadapter) adapter;
    }

    /**
     * 设置距离列表末尾多少项以内时允许上拉加载
     */
    public void setShowPositionType(int type) {
        this.showpositiontype = type;
    }

    /**
     * RecyclerView的Touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstY = e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Reset per gesture so the next drag re-captures firstY2 and may change state
                // again.
                firstMove = true;
                isplay = false;
                /**
                 * 状态变化： 1、当开始加载状态时，手指离开时开始加载
                 * 2、加载过程中，Footviewholder回弹到高度0； 3、未达到加载界限时，回弹隐藏Footviewholder
                 */

                if (CURRENTSTATE == LOADSTATE_STARTLOAD) {
                    Log.e("ACTION_UP", "ACTION_UP");
                    // Released past the threshold: the footer animates from its current height to
                    // 0 while the state becomes LOADING and loadMore fires, so the listener must
                    // already be set.
                    returnposition2(viewHolder.getHeight());
                    CURRENTSTATE = LOADSTATE_LOADING;
                    viewHolder.setTypeData(CURRENTSTATE);
                    listener.loadMore();
                } else if (CURRENTSTATE == LOADSTATE_LOADING) {
                    returnposition2(viewHolder.getHeight());
                } else if (CURRENTSTATE == LOADSTATE_UPLOAD) {
                    returnposition(viewHolder.getHeight());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                endY = e.getRawY();
                // Negative means the finger moved up since touch down; only the sign is used here,
                // and the footer size comes from firstY2.
                float move = endY - firstY;
                Log.e("move", "move--->" + move);
                // End check: with 20 items and showpositiontype 1, a last visible index of 19
                // meets 19 and qualifies; a larger type allows the pull earlier.
                if (move < 0 && (layoutManager.findLastVisibleItemPosition() >= myadapter
                        .getItemCount() - showpositiontype
                        || layoutManager.findLastCompletelyVisibleItemPosition() >= myadapter.getItemCount() - showpositiontype)
                        && (myadapter.issetfoot())) {
                    if (firstMove) {
                        // The drag distance is measured from where the list end first became
                        // reachable, not from touch down.
                        firstY2 = e.getRawY();
                        firstMove = false;
                    }
                    float move2 = -(endY - firstY2);
                    // Example: with a real footer height of 100, a 300 px drag gives setheight
                    // 200, above 150, so STARTLOAD; a 200 px drag gives 100 and UPLOAD; exactly
                    // 150 leaves the state as it was.
                    float setheight = move2 - height;

                    if (CURRENTSTATE == LOADSTATE_LOADING) {
                        // During a load the footer follows the raw drag distance and no state
                        // change applies.
                        viewHolder.setHeight((int) move2);
                        isplay = true;
                    } else if (!isplay) {
                        viewHolder.setHeight((int) setheight);
                        if (setheight > height * 1.5) {
                            CURRENTSTATE = LOADSTATE_STARTLOAD;
                            viewHolder.setTypeData(CURRENTSTATE);
                        } else if (setheight < height * 1.5) {
                            CURRENTSTATE = LOADSTATE_UPLOAD;
                            viewHolder.setTypeData(CURRENTSTATE);
                        }
                    }
                    Log.e("Height", "Height" + viewHolder.getHeight());

                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * 回弹到初始位置
     */
    public void returnposition(final int initHeight) {
        // The animator only supplies a 0-to-1 fraction over 500 ms; evaluate maps that fraction to
        // footer heights.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                // The target is negative 50 dp converted to pixels, not 0.
                Integer newHeight = evaluate(animatedFraction, initHeight, -UIUtils.dip2px(50));
                viewHolder.setHeight(newHeight);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * 加载过程中的回弹
     */
    public void returnposition2(final int startHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                Integer newHeight = evaluate(animatedFraction, startHeight, 0);
                viewHolder.setHeight(newHeight);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        // Linear interpolation: fraction 0.5 from 120 to 0 yields 60, and the cast truncates
        // toward zero.
        return (int) (startInt + fraction * (endValue - startInt));
    }

    public void setFootViewHolder(ViewHolder holder) {
        this.viewHolder = (BorrowbookRecordActivity.MyViewHolderfoot) holder;

        // The cached real footer height is the base for the drag threshold in onTouchEvent.
        height = viewHolder.getrealHeight();
        // Reads the adapter already set, so setAdapter must precede this call.
        BorrowbookRecordActivity.Myadapter adapter = (BorrowbookRecordActivity.Myadapter) getAdapter();
        adapter.setFootViewHolder(holder);
    }

    private OnrefushDataListener listener;

    public void addRefrushData(OnrefushDataListener listener) {
        this.listener = listener;
    }

    public void loadMoreFinish() {
        // LOADED is ignored by ACTION_UP; the next qualifying drag resets the state to UPLOAD or
        // STARTLOAD.
        CURRENTSTATE = LOADSTATE_LOADED;
        returnposition(viewHolder.getHeight());
        viewHolder.setTypeData(CURRENTSTATE);
    }

    public interface OnrefushDataListener {
        void loadMore();
    }
}
