/*
 * Screen that shows the activity_news layout and only wires its left icon to close itself. The
 * event bus is off and incoming events are ignored.
 */
package ixrovik.mimibao.ui

import kotlinx.android.synthetic.main.activity_news.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter

class NewsActivity : ToolsBaseActivity() {
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun init() {
        iv_left.onClick { finish() }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_news
    }


}
