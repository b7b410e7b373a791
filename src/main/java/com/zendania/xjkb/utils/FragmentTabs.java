/*
 * Switches one container between five page fragments according to which RadioGroup child is
 * checked. The constructor builds the fragment list, registers this object as the group's
 * listener, checks the first button and adds the first fragment. After that, each change of check
 * adds the chosen fragment on its first use, shows it, and hides the fragment of every other
 * child. The list index is matched to the child index, so the group needs at most five children,
 * in the same order as the list.
 */
package com.zendania.xjkb.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendania.xjkb.fragment.AppAllFragment;
import com.zendania.xjkb.fragment.AppRankinFragment;
import com.zendania.xjkb.fragment.AppRecomFragment;
import com.zendania.xjkb.fragment.AppSearchFragment;
import com.zendania.xjkb.fragment.AppUpdataFragment;

import java.util.ArrayList;

public class FragmentTabs implements RadioGroup.OnCheckedChangeListener {

    private FragmentManager manager;
    private int layid;
    private RadioGroup rg;
    /**
     * Fragments in tab order: the fragment at index i belongs to group child i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentTabs(FragmentManager manager, RadioGroup rg, int layid) {
        this.manager = manager;
        this.rg = rg;
        this.layid = layid;
        addFragment();
        rg.setOnCheckedChangeListener(this);
        ((RadioButton) rg.getChildAt(0)).setChecked(true);
        // Puts the first fragment into the layid container so a page is visible from the start.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(layid, fragments.get(0));
        transaction.show(fragments.get(0));
        transaction.commit();

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Walks every child and compares view ids to find the position of the checked button.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                // The first visit adds the fragment to the container; later visits only show it,
                // so the instance and its state are kept instead of rebuilt.
                if (!fragments.get(i).isAdded()) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(layid, fragments.get(i));
                    transaction.show(fragments.get(i));
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.show(fragments.get(i));
                    transaction.commit();

                }

            } else {
                // Each child that is not checked has its fragment hidden, each in its own
                // transaction.
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.hide(fragments.get(i));
                transaction.commit();

            }
        }
    }

    /**
     * The order of these calls fixes which tab opens which page; calling this again appends five
     * more instances after the first five.
     */
    public void addFragment() {
        fragments.add(new AppRecomFragment());
        fragments.add(new AppRankinFragment());
        fragments.add(new AppAllFragment());
        fragments.add(new AppSearchFragment());
        fragments.add(new AppUpdataFragment());
    }
}
