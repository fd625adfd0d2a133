/*
 * Serves a fixed list of fragments to a ViewPager by position; the count is the list size and the
 * behavior flag passes through to FragmentPagerAdapter.
 */
package com.norralin.acrelapplication.util;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each.
 */
public class MyPagerAdpter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public MyPagerAdpter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        // The list is held by reference; changes to it only show after notifyDataSetChanged.
        this.mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
