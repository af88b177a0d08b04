/*
 * Task list view: a base view that also supplies a FragmentTransaction.
 */
package ixrovik.mimibao.mvp.view;

import androidx.fragment.app.FragmentTransaction;

public interface ITaskListView extends IBaseView{

    FragmentTransaction getFragmentTransaction();
}
