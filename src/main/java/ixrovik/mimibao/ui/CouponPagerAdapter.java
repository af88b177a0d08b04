/*
 * Pager adapter that creates one CouponListFragment per entry in titleList, so the page count
 * follows the titles array. Each fragment receives only its page index, as a string argument under
 * "type"; for example, the third page gets "2". As a FragmentStatePagerAdapter, it may destroy and
 * recreate these fragments as pages move out of view.
 */
package ixrovik.mimibao.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ixrovik.mimibao.mvp.model.Coupon;

public class CouponPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Coupon> mData = new ArrayList<>();
    private String[] titleList;

    public CouponPagerAdapter(FragmentManager fm,  String[] titleList, ArrayList<Coupon> data) {
        super(fm);
        this.titleList = titleList;
        this.mData = data;
    }

    @Override
    public Fragment getItem(int i) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "" + i);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return titleList.length;
    }
}
