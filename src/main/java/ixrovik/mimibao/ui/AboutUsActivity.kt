/*
 * Screen that shows a label followed by the value from Utils.packageName and closes when the left
 * icon is tapped. It does not bind to the event bus, so onEventComming is left empty.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import kotlinx.android.synthetic.main.activity_about_us.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.Utils

class AboutUsActivity : ToolsBaseActivity() {
    /**
     * Silences the lint warning for setting concatenated text on a TextView.
     */
    @SuppressLint("SetTextI18n")
    override fun init() {
        iv_left.onClick {
            finish()
        }
        val version = Utils.packageName(this)
        tv_version.text = "版本号$version"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
