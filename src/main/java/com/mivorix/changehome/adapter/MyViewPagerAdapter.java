/*
 * Keeps fragments for a ViewPager in the order they are added and returns them by page position.
 * The list starts empty in the constructor, and addFragment appends the next page to it.
 */
package com.mivorix.changehome.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的适配器
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mListFragment;

    public MyViewPagerAdapter(FragmentManager fm) {
        super(fm);
        mListFragment = new ArrayList<>();
    }

    /**
     * Appends the fragment as the next page. If the pager is already showing, it sees the new
     * count only after notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment) {
        if (mListFragment == null) {
            mListFragment = new ArrayList<>();
        }
        mListFragment.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        if (mListFragment == null) {
            return null;
        }

        // A position at or past the list size throws IndexOutOfBoundsException.
        // FragmentPagerAdapter asks for a position only when it holds no fragment for it yet.
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        if (mListFragment == null) {
            return 0;
        }

        return mListFragment.size();
    }
}
