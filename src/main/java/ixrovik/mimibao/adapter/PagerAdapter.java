/*
 * Builds one pager page per title, but the titles only set the count: every page is a new
 * FindListFragment whose argument "type" is "2", whatever its position.
 */
package ixrovik.mimibao.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ixrovik.mimibao.ui.FindListFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    private String[] titleList;

    public PagerAdapter(FragmentManager fm, String[] titleList) {
        super(fm);
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        FindListFragment listFragment = new FindListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type","2");
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public int getCount() {
        return titleList.length;
    }
}
