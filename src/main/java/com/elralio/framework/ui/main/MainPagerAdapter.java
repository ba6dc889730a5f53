/*
 * Supplies a ViewPager with fragments from a list the caller owns, one page per entry in list
 * order.
 */
package com.elralio.framework.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/** 首页/详情页的 Fragment 适配器 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments;

    public MainPagerAdapter(FragmentManager fm, ViewPager vp, ArrayList<Fragment> fragments) {
        super(fm);
        // The list is held by reference, not copied, so the caller's later changes to it change
        // what getItem and getCount return.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
