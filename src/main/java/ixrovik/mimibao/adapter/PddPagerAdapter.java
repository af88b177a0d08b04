/*
 * Builds one order-list fragment per title in a state-saving pager. It passes the page position as
 * a string under "type", so page 0 gets "0" and page 2 gets "2"; the titles only set the page
 * count.
 */
package ixrovik.mimibao.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ixrovik.mimibao.ui.PDDGoodsOrderListFragment;

public class PddPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titleList;

    public PddPagerAdapter(FragmentManager fm, String[] titleList) {
        super(fm);
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        PDDGoodsOrderListFragment pddGoodsListFragment = new PDDGoodsOrderListFragment();
        Bundle args = new Bundle();
        args.putString("type",""+position);
        pddGoodsListFragment.setArguments(args);
        return pddGoodsListFragment;
    }

    @Override
    public int getCount() {
        return titleList.length;
    }
}
