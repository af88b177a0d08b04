package ixrovik.mimibao.ui

import kotlinx.android.synthetic.main.activity_task_list.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter

/**
 * 任务列表: hosts TaskListFragment (all / underway / done tabs).
 */
class TaskListActivity : ToolsBaseActivity() {
    override fun init() {
        iv_left.onClick { finish() }
        // After a re-creation the fragment manager has already restored the fragment.
        if (supportFragmentManager.findFragmentById(R.id.fl_task) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_task, TaskListFragment()).commit()
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_task_list

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
