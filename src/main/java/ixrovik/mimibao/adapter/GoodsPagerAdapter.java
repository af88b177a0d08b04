/*
 * Supplies one fragment per menu entry in a state-saving pager. Page 0 is always the all-goods
 * fragment and ignores its menu entry. Every other page gets a list fragment whose arguments carry
 * that entry's optId under the key "optId". The menu list is copied at construction, so the page
 * count follows the list as it was then.
 */
package ixrovik.mimibao.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ixrovik.mimibao.mvp.model.Menu;
import ixrovik.mimibao.ui.GoodsAllFragment;
import ixrovik.mimibao.ui.GoodsListFragment;

public class GoodsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Menu> data = new ArrayList<>();

    public GoodsPagerAdapter(FragmentManager fm, List<Menu> data) {
        super(fm);
        this.data.addAll(data);
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0){
            return new GoodsAllFragment();
        }else{
            GoodsListFragment fragment = new GoodsListFragment();
            Bundle args = new Bundle();
            args.putString("optId",data.get(position).optId);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
