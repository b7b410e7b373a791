/*
 * Stacks a full-size ViewPager and a bottom-centred row of dot ImageViews in one FrameLayout.
 * setPages installs a CBPageAdapter and, if dot drawables were already given, rebuilds one dot per
 * page. setPageIndicator does the same rebuild, so either call may come first. The banner listens
 * to its own pager so that the selected page's dot takes the second drawable. startTurning and
 * stopTurning post and cancel a self-reposting Runnable on this view.
 */
package com.zendania.xjkb.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages made by holders, with page dots, that can turn to the next page by itself
 * (after the last page it starts again at the first).
 */
public class ConvenientBanner extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> dots = new ArrayList<>();
    private int[] indicatorIds;
    private long turningTime;
    private Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // The pages are counted at each tick, so an adapter installed later by setPages is
            // picked up; with no adapter or zero pages the task only reposts. With 3 pages on page
            // 2, (2 + 1) % 3 goes back to page 0.
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            if (count > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            }
            // The task reposts itself, so turning goes on until stopTurning removes it.
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public <T> ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /** Two drawables: a page's dot, then the current page's dot. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicatorLayout.removeAllViews();
        dots.clear();
        // Called before setPages, this finds no adapter and makes no dots; setPages then calls it
        // again.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 10);
            dots.add(dot);
            indicatorLayout.addView(dot);
        }
        // Marks the current page's dot at once instead of waiting for the next page change.
        onPageSelected(viewPager.getCurrentItem());
        return this;
    }

    public void startTurning(long time) {
        // Removing any pending tick first keeps a second call from running two timers.
        stopTurning();
        turningTime = time;
        postDelayed(turnTask, time);
    }

    public void stopTurning() {
        removeCallbacks(turnTask);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // The selected page gets ids[1] and every other page ids[0]; with no dots built the
            // loop does not run, so indicatorIds may still be null here.
            dots.get(i).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
