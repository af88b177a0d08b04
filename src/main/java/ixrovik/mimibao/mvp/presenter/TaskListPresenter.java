/*
 * Switches between the all, underway and done task lists, each held as a fragment keyed by its tab
 * id in one container. The first request for an id creates the fragment, caches it in fragmentMap
 * and adds it. Every request then shows that fragment and hides all others, so each list instance
 * is reused.
 */
package ixrovik.mimibao.mvp.presenter;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import ixrovik.mimibao.R;
import ixrovik.mimibao.mvp.view.ITaskListView;
import ixrovik.mimibao.ui.BankListAllFragment;
import ixrovik.mimibao.ui.BankListDoneFragment;
import ixrovik.mimibao.ui.BankListUnderwayFragment;

/**
 * 任务列表
 */
public class TaskListPresenter {
    private ITaskListView iMainView;
    private final HashMap<Integer,Fragment> fragmentMap;

    @SuppressLint("UseSparseArrays")
    public TaskListPresenter(ITaskListView iMainView){
        this.iMainView=iMainView;
        fragmentMap=new HashMap<>();
    }

    public void showFragment(int id){
        Fragment fragment=fragmentMap.get(id);
        // Creating and adding happen once per id; after that only show and hide run.
        if(fragment==null){
            switch (id){
                case R.id.fl_all:
                    fragment=new BankListAllFragment();
                    break;
                case R.id.fl_underway:
                    fragment=new BankListUnderwayFragment();
                    break;
                case R.id.fl_done:
                    fragment=new BankListDoneFragment();
                    break;
            }
            fragmentMap.put(id,fragment);
            iMainView.getFragmentTransaction().add(R.id.fl_content,fragment).commit();
        }
        // Each show or hide is committed in a separate transaction obtained from the view.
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
}
