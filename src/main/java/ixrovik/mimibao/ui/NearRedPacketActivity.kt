package ixrovik.mimibao.ui

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_near_red_packet.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.mvp.model.Packet

/**
 * 附近红包: opened from a red-packet marker on the home map ("packet" extra). Shows how many packets lie in the
 * circle and opens the packet's detail screen, where it is grabbed; the packet's uuid is its packet id.
 */
class NearRedPacketActivity : ToolsBaseActivity() {

    override fun init() {
        iv_left.onClick { finish() }
        val packet = intent.getParcelableExtra<Packet>("packet")!!
        tv_num.text = "附近有${packet.packetNum}个红包"
        tv_radius.text = "范围${packet.radius.toInt()}米内"
        bt_open.onClick {
            val bundle = Bundle()
            bundle.putString("packetId", packet.uuid)
            bundle.putString("packetStatus", "0")
            readyGo(RedPacketDetailActivity::class.java, bundle)
            finish()
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_near_red_packet

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
