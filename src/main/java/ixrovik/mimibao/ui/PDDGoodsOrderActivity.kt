/*
 * Shows an earnings summary screen. init wires the back arrow to close the screen and the total
 * row to open PDDGoodsOrderListActivity, then initData requests pddGoodsEarning through a
 * ProgressSubscriber. On a successful response the callback fills each text view: amounts become
 * two-decimal values and the pay counts are shown as received. A failed response or an error
 * leaves the views as the layout defines them.
 */
package ixrovik.mimibao.ui

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_pddgoods_order.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Earnings

/**
* 拼多多订单合计
*/
class PDDGoodsOrderActivity : ToolsBaseActivity() {
    override fun getContentLayoutId(): Int {
        return R.layout.activity_pddgoods_order
    }

    override fun isBindEventBus(): Boolean {
        return false
    }
    override fun init() {
        iv_left.onClick {
            finish()
        }
        initData()
        rl_total.onClick {
            readyGo(PDDGoodsOrderListActivity::class.java)
        }
    }

    private fun initData() {
        HttpMethods.getInstance().pddGoodsEarning(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Earnings>> {
            override fun onNext(t: BaseModel<Earnings>?) {
                // The response is asserted non-null, and only a successful one touches the views.
                if (t!!.isSuccess){
                    // The "0.00" pattern always prints two decimals and a leading zero, so 5 shows
                    // as 0.05.
                    val df = DecimalFormat("0.00")

                    // Each amount string is read as hundredths and divided by 100: 12345 becomes
                    // 123.45.
                    tv_money.text = df.format(t.data.totalPromotionAmount.toDouble() / 100)
                    tv_last_month_total_money.text = df.format(t.data.lastMonthStatementPromotionAmount.toDouble() / 100)
                    tv_this_month_money.text = df.format(t.data.thisMonthPromotionAmount.toDouble() / 100)
                    tv_last_month_money.text = df.format(t.data.lastMonthPromotionAmount.toDouble() / 100)
                    // Pay counts are strings already and are shown without formatting.
                    tv_today_num.text = t.data.todayPayNum
                    tv_today_money.text = df.format(t.data.todayPromotionAmount.toDouble() / 100)
                    tv_yesterday_num.text = t.data.yesterdayPayNum
                    tv_yesterday_money.text = df.format(t.data.yesterdayPromotionAmount.toDouble() / 100)

                }
            }

            // Errors are ignored, so the screen keeps its layout defaults.
            override fun onError(e: Throwable?) {

            }
        }, false))
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
