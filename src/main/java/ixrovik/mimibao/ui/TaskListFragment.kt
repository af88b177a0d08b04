/*
 * Shows a task screen with three tabs, all, underway and done. Each tab tap restyles the tabs and
 * asks TaskListPresenter to show the container for that tab. The fragment passes itself to the
 * presenter as its view. It also offers transactions on its child fragment manager.
 */
package ixrovik.mimibao.ui

import android.graphics.Color

import androidx.fragment.app.FragmentTransaction

import kotlinx.android.synthetic.main.fragment_task_list.view.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.mvp.presenter.TaskListPresenter
import ixrovik.mimibao.mvp.view.ITaskListView

class TaskListFragment:BaseFragment(), ITaskListView {
    override fun showError(msg: String?) {
        // The message is forced non-null, so a null message throws instead of showing a toast.
        context?.toast(msg!!)
    }

    override fun getFragmentTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }

    override fun init() {
        // A new presenter is made on each init, and the click handlers capture it; view!! assumes
        // the view already exists.
        val presenter=TaskListPresenter(this)
        view!!.tv_all.onClick {
            // Clearing comes first so that the restyle below is the only highlighted tab.
            clean()
            view!!.tv_all.textColor=Color.parseColor("#f43334")
            view!!.tv_all.setBackgroundResource(R.drawable.tv_task_bg)
            presenter.showFragment(R.id.fl_all)
        }
        view!!.tv_underway.onClick {
            clean()
            view!!.tv_underway.textColor=Color.parseColor("#f43334")
            view!!.tv_underway.setBackgroundResource(R.drawable.tv_task_bg)
            presenter.showFragment(R.id.fl_underway)
        }
        view!!.tv_done.onClick {
            clean()
            view!!.tv_done.textColor=Color.parseColor("#f43334")
            view!!.tv_done.setBackgroundResource(R.drawable.tv_task_bg)
            presenter.showFragment(R.id.fl_done)
        }
        // At start, the container for the all tab is shown.
        presenter.showFragment(R.id.fl_all)
    }

    // Resets all three tabs to the unselected look
    private fun clean(){
        view!!.tv_all.textColor=Color.parseColor("#ffffff")
        view!!.tv_all.setBackgroundResource(R.drawable.tv_task_normal_bg)
        view!!.tv_underway.textColor=Color.parseColor("#ffffff")
        view!!.tv_underway.setBackgroundResource(R.drawable.tv_task_normal_bg)
        view!!.tv_done.textColor=Color.parseColor("#ffffff")
        view!!.tv_done.setBackgroundResource(R.drawable.tv_task_normal_bg)
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_task_list

    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    /**
     * Since the bus is not bound, onEventComing stays empty.
     */
    override fun isBindEventBus(): Boolean =false
}
