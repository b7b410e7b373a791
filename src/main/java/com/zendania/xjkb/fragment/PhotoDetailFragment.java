/*
 * Shows the album's pictures as a swipeable pager of COUNT PhotoView pages, each with a
 * placeholder background and a tag and transition name built from its position. The caller sets
 * the start page with setcurrentposition before the view is made. Each page the user then turns to
 * is stored back in currentposition and passed to every PhotoFragment in the same fragment manager
 * through setcurrentitemposition.
 */
package com.zendania.xjkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendania.xjkb.R;
import com.zendania.xjkb.view.iv.PhotoView;

/**
 * 相册大图：从setcurrentposition给的位置开始左右翻看，翻到的位置告诉相册页
 */
public class PhotoDetailFragment extends BaseFragment {
    /**
     * The same count as the album grid.
     */
    private static final int COUNT = 30;
    private int currentposition;

    /**
     * onCreateView reads this value once, so it must be called before the view is created to
     * choose the start page.
     */
    public void setcurrentposition(int position) {
        this.currentposition = position;
    }

    public int getcurrentposition() {
        return currentposition;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager vp = (ViewPager) inflater.inflate(R.layout.fragment_photodetail, container, false);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return COUNT;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.enable();
                photoView.setBackgroundResource(R.color.photo_placeholder);
                // The album's cell for this position has the same name, so the picture moves
                // between the two.
                ViewCompat.setTransitionName(photoView, position + "_image");
                // The tag holds the same string as the transition name, so the page view can also
                // be found by its tag.
                photoView.setTag(position + "_image");
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set before the listener is added, so this first jump does not notify any PhotoFragment.
        vp.setCurrentItem(currentposition);
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentposition = position;
                // Every PhotoFragment in this fragment manager is told the new position, not just
                // the first one found.
                for (Fragment fragment : getFragmentManager().getFragments()) {
                    if (fragment instanceof PhotoFragment) {
                        ((PhotoFragment) fragment).setcurrentitemposition(position);
                    }
                }
            }
        });
        return vp;
    }
}
