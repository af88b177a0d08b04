/*
 * Switches between the main tabs by hosting one fragment per tab id in the same container. A
 * fragment is created and added on first use and cached in fragmentMap. The chosen fragment is
 * then shown and every other cached one hidden, so returning to a tab reuses the same instance
 * instead of creating a new one.
 */
package ixrovik.mimibao.mvp.presenter;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import ixrovik.mimibao.R;
import ixrovik.mimibao.SaleFragment;
import ixrovik.mimibao.mvp.view.IMainView;
import ixrovik.mimibao.ui.FindFragment;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.MeFragment;

public class MainPresenter {
    private IMainView iMainView;
    private final HashMap<Integer,Fragment> fragmentMap;
    private boolean type=true;
    @SuppressLint("UseSparseArrays")
    public MainPresenter(IMainView iMainView){
        this.iMainView=iMainView;
        fragmentMap=new HashMap<>();
    }

    public void showFragment(int id){
        Fragment fragment=fragmentMap.get(id);
        // Only the first visit for an id builds and adds a fragment; later visits go straight to
        // showing it.
        if(fragment==null){
            switch (id){
                case R.id.main_content:
                    fragment=new HomeFragment();
                    break;
                case R.id.main_content_message:
                    fragment=new SaleFragment();
                    break;
                case R.id.main_content_find:
                    fragment=new FindFragment();
                    break;
                case R.id.main_content_mine:
                    fragment=new MeFragment();
                    break;
            }
            fragmentMap.put(id,fragment);
            iMainView.getFragmentTransaction().add(R.id.fl_content,fragment).commit();
        }
        // Cached fragments are visited in HashMap order, and each show or hide is committed in its
        // own transaction taken from the view.
        for(Integer integer:fragmentMap.keySet()){
            if(id==integer){
                iMainView.getFragmentTransaction().show(fragmentMap.get(integer)).commit();
            }else{
                iMainView.getFragmentTransaction().hide(fragmentMap.get(integer)).commit();
            }
        }
    }

    /**
     * Returns null for an id that has not been shown yet.
     */
    public Fragment getFragment(int id) {
        return fragmentMap.get(id);
    }

    public void setFindType(boolean b) {
        type=b;
    }
}
