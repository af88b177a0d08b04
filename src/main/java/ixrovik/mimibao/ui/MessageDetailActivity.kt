/*
 * Shows the detail of one message. It reads the "type", "messageUrl" and "messageId" extras, then
 * loads either a cashing record (type "1") or a task record (type "2") through HttpMethods.
 * ProgressSubscriber delivers the result as a BaseModel<Wallet>, and onNext copies its fields into
 * the layout's text views. Task records reuse the cashing views, relabeling them first.
 */
package ixrovik.mimibao.ui

import kotlinx.android.synthetic.main.activity_message_detail.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet

class MessageDetailActivity : ToolsBaseActivity() {
    override fun init() {
        iv_left.onClick { finish() }
        // The intent must carry an extras bundle. "type" may be absent, since a null value simply
        // matches neither branch below.
        var type = intent!!.extras!!.getString("type")
        // "messageUrl" carries the id of the cashing or task record
        var messageUrl = intent!!.extras!!.getString("messageUrl")
        var messageId = intent!!.extras!!.getString("messageId")
        val map = java.util.HashMap<String, String>()
        // Both branches send the same "messageId" key; only the record id key differs, "cashingId"
        // versus "recordId". Any other type makes no request and leaves the layout as inflated.
        when (type) {
            "1" -> {
                map["cashingId"] = messageUrl!!
                map["messageId"] = messageId!!
                HttpMethods.getInstance().cashingDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>?> {
                    override fun onError(throwable: Throwable?) {
                    }

                    override fun onNext(t: BaseModel<Wallet>?) {
                        // Views change only on a successful response. A cashingStatus other than
                        // "1" or "2" leaves tv_type untouched.
                        if (t!!.isSuccess) {
                            when (t!!.data.cashingStatus) {
                                "1" -> tv_type.text = "提现成功"
                                "2" -> tv_type.text = "提现失败"
                            }

                            tv_time.text = t!!.data.createTime
                            tv_money.text = t!!.data.cashingMoney
                            // Only codes "7" and "8" set the payout channel name; any other code
                            // leaves tv_deposit_type as it was.
                            when (t!!.data.cashingType) {
                                "7" -> tv_deposit_type.text = "微信"
                                "8" -> tv_deposit_type.text = "支付宝"
                            }
                            tv_order.text = t!!.data.orderNum
                            tv_describe.text = t!!.data.cashingMsg
                        }
                    }
                }, false))
            }
            "2" -> {
                map["recordId"] = messageUrl!!
                map["messageId"] = messageId!!
                HttpMethods.getInstance().taskDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>?> {
                    override fun onError(throwable: Throwable?) {
                    }

                    override fun onNext(t: BaseModel<Wallet>?) {
                        if (t!!.isSuccess) {
                            // Status "2" fills only the order number and "3" fills only the
                            // description, so each task screen shows just one of the two.
                            when (t!!.data.recordStatus) {
                                "2" -> {
                                    tv_type.text = "任务奖励"
                                    tv_order.text = t!!.data.orderNum
                                }
                                "3" -> {
                                    tv_type.text = "任务失败"
                                    tv_describe.text = t!!.data.taskMsg
                                }
                            }
                            // The label views (*_1) are renamed so the cashing rows carry task
                            // data. For example, tv_time shows the task title and tv_deposit_type
                            // shows the creation time.
                            tv_time_1.text = "任务类型"
                            tv_time.text = t!!.data.taskTitle
                            tv_money_1.text = "奖励金额"
                            tv_money.text = t!!.data.taskMoney
                            tv_deposit_type_1.text = "交易时间"
                            tv_deposit_type.text = t!!.data.createTime
                            tv_pay_1.text = "发放位置"
                            tv_pay.text = "零钱"
                        }
                    }
                }, false))
            }
        }
    }

    /**
     * Returning false keeps the activity off the event bus, which is why onEventComming has no
     * body.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    /**
     * This layout provides the views referenced through the synthetic import.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.activity_message_detail
    }
}
