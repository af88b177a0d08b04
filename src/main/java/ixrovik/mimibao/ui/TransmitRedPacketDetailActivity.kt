/*
 * Shows the detail of one red packet fetched from the server, looked up by order number or packet
 * id taken from the launching intent's extras. init wires the back and report buttons and starts
 * the request. On a successful reply, the returned packet id is stored for the report dialog, and
 * changeUI fills the header, text, image list and optional banner button, and binds the forward
 * button. The result is set to RESULT_OK, and the back key simply finishes the activity.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_transpond_red_packet_detail.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.Utils

import uk.co.senab.photoview.PhotoView

class TransmitRedPacketDetailActivity : ToolsBaseActivity() {
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int = R.layout.activity_transpond_red_packet_detail

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun init() {
        // The OK result is set before anything else, so the caller receives it however this screen
        // is closed.
        setResult(RESULT_OK)
        iv_left.onClick {
            finish()
        }
        iv_report.onClick {
            val reportDialogFragment = ReportDialogFragment()
            val bundle = Bundle()
            // The id is read when the button is tapped, so it reflects whatever the detail request
            // has stored by then.
            bundle.putString("packetId", packetId)
            reportDialogFragment.arguments = bundle
            reportDialogFragment.show(supportFragmentManager, "reportDialogFragment")
        }
        initRedPacket()
    }

    /**
     * Filled from the server's reply rather than from the intent, so it matches the packet
     * actually shown.
     */
    private var packetId = ""

    private fun initRedPacket() {
        val map = HashMap<String, String>()
        // Look up by order number when present, otherwise by packet id
        val orderNum = intent.extras!!.getString("orderNum", "")
        if (orderNum.isEmpty()) {
            // When orderNum is present, any packetId extra is ignored. The extras themselves must
            // be non-null, or the !! throws.
            map.put("packetId", intent.extras!!.getString("packetId"))
        } else {
            map.put("orderNum", orderNum)
        }
        HttpMethods.getInstance().redPacketDetail(map,
                ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
                    @SuppressLint("SetTextI18n")
                    override fun onNext(redPacketBaseModel: BaseModel<RedPacket>?) {
                        // On failure only the server message is toasted, and the views keep their
                        // layout defaults.
                        if (redPacketBaseModel!!.isSuccess) {
                            packetId = redPacketBaseModel.data.packetId
                            changeUI(redPacketBaseModel.data)
                        } else {
                            toast(redPacketBaseModel.msg)
                        }
                    }

                    override fun onError(e: Throwable?) {
                    }
                }, false)
        )
    }


    private fun changeUI(redPacket: RedPacket?) {
        GlideUtils.getInstance().initCircleImage(this, redPacket?.userHeadimg, iv_header)
        tv_name.text = redPacket!!.userName
        tv_time.text = redPacket.createTime
        tv_title.text = redPacket.packetTitle
        tv_content.text = redPacket.packetContent
        initAdapter(redPacket.imgList)
        // Only the visibility depends on the title; the click handler below is attached in both
        // cases.
        if (redPacket.packetBannerTitle.isNotEmpty()) {
            bt_open.visibility = View.VISIBLE
            bt_open.text = redPacket.packetBannerTitle
        } else {
            bt_open.visibility = View.GONE
        }
        bt_open.onClick {
            val browserIntent = Intent()
            browserIntent.action = Intent.ACTION_VIEW
            // The banner URL is opened through a generic VIEW intent handed to Utils.jumpWeb.
            browserIntent.data = Uri.parse(redPacket.packetBannerUrl)
            Utils.jumpWeb(browserIntent, this@TransmitRedPacketDetailActivity)
        }
        iv_transmit.onClick {
            val bundle = Bundle()
            // The whole packet is passed as a Serializable, so the next screen needs no second
            // request.
            bundle.putSerializable("redPacket", redPacket)
            readyGo(TransmitDetailActivity::class.java, bundle)
        }
    }

    private fun initAdapter(imgList: MutableList<String>) {
        // Builds one row per image URL, bound directly to the list from the reply.
        val adapter = object : CommonAdapter<String>(this, R.layout.transpond_red_packet_detail_item, imgList) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                val imageView = holder?.getView<PhotoView>(R.id.iv_image)
                // 禁用图片缩放功能
                imageView?.setEnabled(false)
                GlideUtils.getInstance().initImage(this@TransmitRedPacketDetailActivity, t, imageView)
            }
        }
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        linearLayoutManager.isSmoothScrollbarEnabled = true
        // Auto-measure lets the list size itself to its rows inside its parent.
        linearLayoutManager.isAutoMeasureEnabled = true
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        // With nested scrolling off, the list does not scroll separately from its surrounding
        // layout.
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        setResult(RESULT_OK)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here and finishes the activity, instead of being passed to the
        // default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
