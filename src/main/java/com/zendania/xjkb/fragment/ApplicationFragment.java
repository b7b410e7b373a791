package com.zendania.xjkb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendania.xjkb.ApplicationActivity;

/**
 * Home's shop page. Like Home's shop tab it opens the shop screen (ApplicationActivity), here when
 * the page is turned to; coming back, Home shows its last tab again.
 */
public class ApplicationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText("应用商店");
        return tv;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            startActivity(new Intent(getActivity(), ApplicationActivity.class));
        }
    }
}
