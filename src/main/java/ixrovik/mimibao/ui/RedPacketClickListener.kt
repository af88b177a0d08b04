/*
 * Click handler for the red packet button: it posts the packet id to clickRedPacket and updates
 * RedPacketDetailActivity in place when the response succeeds. On success it plays a sound, bumps
 * the shown collect count and shows RobPacketFragment with the won amount and share details. It
 * then locks the button as claimed, resets page to 1, calls initData and sets the activity result
 * to OK. A failed response only toasts its msg. It reads activity.redPacket with !!, so that must
 * be set before any click.
 */
package ixrovik.mimibao.ui

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.utils.InfoUtils

class RedPacketClickListener(private val activity: RedPacketDetailActivity) : (View?) -> Unit {
    override fun invoke(v: View?) {

        val params= HashMap<String, String>()
        params.put("packetId", activity.redPacket!!.packetId)
        HttpMethods.getInstance().clickRedPacket(params, ProgressSubscriber(activity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            override fun onNext(t: BaseModel<RedPacket>?) {
                if (t!!.isSuccess) {
                    activity.playSound()
                    // The count is computed locally rather than refetched: a packetCollectNum of
                    // "3" with packetNum 10 shows 4/10. packetCollectNum must parse as an integer,
                    // or toInt throws.
                    activity.inflate!!.findViewById<TextView>(R.id.tv_money_describe).text =
                            "领取${activity.redPacket!!.packetCollectNum!!.toInt() + 1}/${activity.redPacket!!.packetNum}个"
                    val dialog = RobPacketFragment()
                    val bundle = Bundle()
                    bundle.putString("collectMoney", t.data.collectMoney)
                    bundle.putString("shareUrl","https://api.example/xl-interface/home/web/share?packetId=${activity.packetId}&agentId=${InfoUtils.getID()}")
                    bundle.putString("shareTitle", activity.redPacket!!.packetTitle)
                    bundle.putString("shareContent", activity.redPacket!!.packetContent)
                    dialog.arguments = bundle
                    dialog.show(activity.supportFragmentManager, "robPacketFragment")
                    activity.findViewById<Button>(R.id.bt_ok).text = "已领取"
                    activity.findViewById<Button>(R.id.bt_ok).textColor = Color.parseColor("#9b9697")
                    activity.findViewById<Button>(R.id.bt_ok).backgroundColor = Color.parseColor("#f9f4f5")
                    activity.findViewById<Button>(R.id.bt_ok).isEnabled = false
                    // Resetting page before initData makes the reload start from the first page.
                    activity.page=1
                    activity.initData()
                    activity.setResult(Activity.RESULT_OK)
                } else {
                    activity.toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {

            }
        },false))


    }
}
