package ixrovik.mimibao.ui

import android.view.View

import kotlinx.android.synthetic.main.activity_cashing_status_detail.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet

/**
 * 明细详情: one wallet record ("wallet" extra, from MyWalletActivity or WalletRecordActivity). Withdrawal records
 * (recordType "7" WeChat / "8" Alipay) also fetch the withdrawal itself from cashingDetail by their dealId, the
 * cashing id, for its status, order number and message.
 */
class CashingStatusDetailActivity : ToolsBaseActivity() {

    override fun init() {
        iv_left.onClick { finish() }
        val wallet = intent.getSerializableExtra("wallet") as Wallet
        // The two record lists carry the amount under different names (walletRecord: money, walletRecord2:
        // currentAmount).
        val amount = wallet.money ?: wallet.currentAmount
        tv_type.text = typeName(wallet.recordType)
        tv_title.text = wallet.title
        tv_money.text = "${if (wallet.dealType == "1") '+' else '-'}${amount ?: ""}元"
        tv_time.text = wallet.createTime
        tv_describe.text = wallet.statusMsg ?: wallet.msg

        if (wallet.recordType == "7" || wallet.recordType == "8") {
            rl_deposit_type.visibility = View.VISIBLE
            rl_order.visibility = View.VISIBLE
            tv_deposit_type.text = if (wallet.recordType == "7") "微信" else "支付宝"
            // walletRecord rows carry status, walletRecord2 rows cashingStatus.
            when (wallet.status ?: wallet.cashingStatus) {
                "0" -> tv_type.text = "等待提现"
                "1" -> tv_type.text = "提现成功"
                "2" -> tv_type.text = "提现失败"
            }
            if (wallet.dealId != null) {
                initCashing(wallet.dealId)
            }
        }
    }

    private fun initCashing(cashingId: String) {
        val map = HashMap<String, String>()
        map["cashingId"] = cashingId
        HttpMethods.getInstance().cashingDetail(map, ProgressSubscriber<BaseModel<Wallet>>(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            override fun onError(throwable: Throwable?) {
            }

            override fun onNext(t: BaseModel<Wallet>?) {
                // Without a reply the screen keeps what the record itself said.
                if (t!!.isSuccess && t.data != null) {
                    // Same reading of cashingStatus as MessageDetailActivity.
                    when (t.data.cashingStatus) {
                        "1" -> tv_type.text = "提现成功"
                        "2" -> tv_type.text = "提现失败"
                    }
                    if (t.data.cashingMoney != null) tv_money.text = "-${t.data.cashingMoney}元"
                    if (t.data.createTime != null) tv_time.text = t.data.createTime
                    tv_order.text = t.data.orderNum
                    if (t.data.cashingMsg != null) tv_describe.text = t.data.cashingMsg
                }
            }
        }, false))
    }

    private fun typeName(recordType: String?): String {
        return when (recordType) {
            "1", "14" -> "收红包"
            "2" -> "收益"
            "3", "4", "5", "6" -> "发红包"
            "7", "8" -> "提现"
            "9", "10" -> "退还"
            "11" -> "月收益"
            "12" -> "活动收益"
            "13" -> "兑换"
            else -> "明细"
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_cashing_status_detail

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
