/*
 * Shows one task red packet, loaded by the "packetId" intent extra, and lets the user share it or
 * start its bank task. initRedPacket stores the response in redPacket, fills the title, button
 * text and background, and opens TaskRedPacketFragment when the packet is not yet collected. Both
 * button handlers read redPacket, so taps do nothing useful until that load has succeeded. Share
 * results come back later through onNewIntent and onActivityResult, which hand them to the Weibo
 * share handler and, for QQ codes, to the listener held by the open ShareFragment.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.connect.common.Constants
import com.tencent.tauth.Tencent

import kotlinx.android.synthetic.main.activity_task_red_packet_detail.*

import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.Bank
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.ShareUtils
import ixrovik.mimibao.utils.WBUtils

class TaskRedPacketDetailActivity : ToolsBaseActivity() {

    override fun getContentLayoutId(): Int = R.layout.activity_task_red_packet_detail

    override fun isBindEventBus(): Boolean = false

    /**
     * Null until initRedPacket gets a successful response; the share handler returns early and the
     * right button's category check fails while it is null.
     */
    private var redPacket: RedPacket? = null

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun init() {

        // Set before any click handler runs, so the caller receives RESULT_OK whichever path
        // closes the screen.
        setResult(Activity.RESULT_OK)
        iv_left.onClick {
            finish()
        }
        initRedPacket()

        bt_left.onClick {
            if (redPacket == null) return@onClick
            // The tag "shareFragment" is the one onActivityResult later looks up to reach this
            // fragment's iuListener.
            val shareFragment = ShareFragment()
            val bundle = Bundle()
            bundle.putString("type", "0")
            // The link carries the packet ID and the agent ID from InfoUtils, and both are also
            // passed as separate arguments.
            bundle.putString("shareUrl", "https://server.app.example/xl-interface/home/web/share?packetId=${redPacket?.packetId}&agentId=${InfoUtils.getID()}")
            bundle.putString("packetId", redPacket?.packetId)
            bundle.putString("agentId", InfoUtils.getID())
            bundle.putString("shareTitle", redPacket!!.packetTitle)
            bundle.putString("shareContent", redPacket!!.packetContent)
            shareFragment.arguments = bundle
            shareFragment.show(supportFragmentManager, "shareFragment")
        }

        bt_right.onClick {
            // Only packets whose packetCategory is "1" start the task request; for any other
            // category, or before loading, the tap does nothing.
            if (redPacket?.packetCategory == "1")
                initTaskData()
        }
    }

    private fun initTaskData() {
        // The packet's dealId is sent to bankDetail as the taskId.
        val taskId = redPacket?.dealId!!
        val map = HashMap<String, String>()
        map["taskId"] = taskId
        HttpMethods.getInstance().bankDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Bank>> {
            override fun onNext(t: BaseModel<Bank>?) {
                if (!t!!.isSuccess) {
                    // Of the failed responses, only status "80003" gets a reaction: a dialog whose
                    // OK opens Bank2Activity. Any other failed status leaves the screen unchanged.
                    if (t.status == "80003") {
                        val myDialogFragment = MyDialogFragment()
                        myDialogFragment.setContent("订单已生成、是否查看详情？")
                        myDialogFragment.setOkContent("是")
                        myDialogFragment.setCancelContent("否")
                        myDialogFragment.setClickListener(object : MyDialogFragment.ClickListener {
                            override fun okClick() {
                                val bundle = Bundle()
                                bundle.putString("type", "2")
                                // The recordId is read from the data of the failed response, so it
                                // opens Bank2Activity in mode "2" for an existing record.
                                bundle.putString("recordId", t.data.recordId)
                                readyGo(Bank2Activity::class.java, bundle)
                            }

                            override fun cancelClick() {
                            }
                        })
                        myDialogFragment.show(supportFragmentManager, "myDialogFragment")
                    }
                } else {
                    // On success, Bank2Activity opens in mode "1" with the same dealId as taskId.
                    val bundle = Bundle()
                    bundle.putString("type", "1")
                    bundle.putString("taskId", redPacket?.dealId!!)
                    readyGo(Bank2Activity::class.java, bundle)
                }
            }

            override fun onError(throwable: Throwable?) {

            }
        }, false))
    }

    private fun initRedPacket() {
        val map = HashMap<String, String>()
        // Requires the starting intent to carry a "packetId" extra.
        map["packetId"] = intent.extras!!.getString("packetId")
        HttpMethods.getInstance().redPacketDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<RedPacket>?) {
                if (t!!.isSuccess) {
                    redPacket = t.data
                    bt_right.text = t.data.btnMsg
                    tv_title.text = t.data.packetTitle
                    // Only the first entry of imgList is loaded, into iv_bg.
                    GlideUtils.getInstance().initImage(this@TaskRedPacketDetailActivity, t.data.imgList[0], iv_bg)

                    // The title, amount and ID are passed to TaskRedPacketFragment only when the
                    // packet has not been collected; collected packets just show the detail.
                    if (!t.data.isCollect) { // 未领取
                        val taskRedPacketFragment = TaskRedPacketFragment()
                        val bundle = Bundle()
                        bundle.putString("title", t.data.packetTitle)
                        bundle.putString("packetMoney", t.data.packetMoney)
                        bundle.putString("packetId", t.data.packetId)
                        taskRedPacketFragment.arguments = bundle
                        taskRedPacketFragment.show(supportFragmentManager, "taskRedPacketFragment")
                    }
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }

    /**
     * Weibo can return the share result as a new intent to this activity. Unlike the callback in
     * onActivityResult, success here does not call ShareUtils.addShareNum.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val wbUtils = WBUtils.getInstance(this)
        wbUtils.wbShareHandler.doResultIntent(intent, object : WbShareCallback {
            override fun onWbShareFail() {
                toast("分享失败")
            }

            override fun onWbShareCancel() {
                toast("分享取消")
            }

            override fun onWbShareSuccess() {
                toast("分享成功")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For QQ and QZone share request codes, the result goes to the iuListener of the
        // ShareFragment found by its tag.
        if (requestCode == Constants.REQUEST_QQ_SHARE || requestCode == Constants.REQUEST_QZONE_SHARE) {
            val shareFragment = supportFragmentManager.findFragmentByTag("shareFragment") as ShareFragment
            Tencent.onActivityResultData(requestCode, resultCode, data, shareFragment.iuListener)
        }
        // The Weibo handler runs for every activity result, whatever the request code, and a Weibo
        // success here also raises the share count through ShareUtils.addShareNum.
        val wbUtils = WBUtils.getInstance(this)
        wbUtils.wbShareHandler.doResultIntent(data, object : WbShareCallback {
            override fun onWbShareFail() {
                toast("分享失败")
            }

            override fun onWbShareCancel() {
                toast("分享取消")
            }

            override fun onWbShareSuccess() {
                toast("分享成功")
                ShareUtils.addShareNum()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Repeats the OK result that init already set.
        setResult(Activity.RESULT_OK)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key closes the screen directly and returns true to consume the key; all other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
