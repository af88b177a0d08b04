/*
 * Feeds a pager with one GroupFragment2 per title. The page count comes from the titles array, and
 * each new fragment learns its position through its arguments bundle.
 */
package ixrovik.mimibao.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ixrovik.mimibao.ui.GroupFragment2;

/**
 * The team tabs: each is a GroupFragment2 whose Int "type" is its position (0 direct team, 1 related team).
 */
public class GroupAdapter extends FragmentStatePagerAdapter {

    private String[] titleList;

    public GroupAdapter(FragmentManager fm, String[] titleList) {
        super(fm);
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and it holds no reference kept by the adapter.
        GroupFragment2 fragment = new GroupFragment2();
        Bundle args = new Bundle();
        // The fragment reads its position from its arguments, which survive the fragment being
        // recreated by the system.
        args.putInt("type", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return titleList.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList[position];
    }
}
