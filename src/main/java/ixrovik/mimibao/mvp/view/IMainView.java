/*
 * Main view: a base view that also supplies a FragmentTransaction.
 */
package ixrovik.mimibao.mvp.view;

import androidx.fragment.app.FragmentTransaction;

public interface IMainView extends IBaseView{

    FragmentTransaction getFragmentTransaction();
}
