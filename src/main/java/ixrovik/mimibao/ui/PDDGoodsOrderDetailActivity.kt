/*
 * Shows the detail of one order. initData reads orderId from the launching intent, requests
 * pddGoodsOrderDetail, and on success hands the order to changeUI. changeUI turns the amounts from
 * hundredths into rounded values and fills the header views. It also builds labelled lines for the
 * order number and timestamps and makes the goods row open GoodsDetailActivity. It then passes
 * those lines to initAdapter, which shows one line per row in the recycler view. A failed response
 * or an error leaves the screen unfilled.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_pddgoods_order_detail.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.OrderList
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils

/**
* 拼多多商品订单详情
*/
class PDDGoodsOrderDetailActivity : ToolsBaseActivity() {
    override fun getContentLayoutId(): Int {
        return R.layout.activity_pddgoods_order_detail
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun init() {
        iv_left.onClick {
            finish()
        }
        initData()
    }

    private fun initData() {
        val map = HashMap<String, String>()
        val extras = intent
        // The orderId extra from the launching intent is sent as the request's orderId parameter.
        map["orderId"] = extras.extras.getString("orderId")
        HttpMethods.getInstance().pddGoodsOrderDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<OrderList.Order>> {
            override fun onNext(t: BaseModel<OrderList.Order>?) {
                // Only a successful, non-null response reaches changeUI; a null one fails the
                // assertion.
                if (t!!.isSuccess) {

                    changeUI(t.data)

                }
            }

            override fun onError(e: Throwable?) {

            }
        }, false))

    }

    @SuppressLint("SetTextI18n")
    private fun changeUI(order: OrderList.Order?) {
        //金额转换
        var bg1 = (order!!.orderAmount.toDouble() / 100)
        // Each amount is divided by 100, rounded half-up to two places and turned back into a
        // Double. For example, 1990 gives 19.9 and is shown as ￥19.9, because Double printing
        // drops the trailing zero.
        var b1 = BigDecimal(bg1)

        var doubleValue1 = b1.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()

        var bg2 = (order.goodsPrice.toDouble() / 100)
        var b2 = BigDecimal(bg2)
        var doubleValue2 = b2.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()

        var bg3 = (order.promotionAmount.toDouble() / 100)
        var b3 = BigDecimal(bg3)
        var doubleValue3 = b3.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()



        tv_order_type.text = order.orderStatusDesc
        GlideUtils.getInstance().initImage(this, order.goodsThumbnailUrl, iv_pic)
        tv_title.text = order.goodsName
        tv_num.text = "X" + order.goodsQuantity
        tv_price.text = "￥" + (doubleValue2)
        tv_to_pay_price.text = "￥" + (doubleValue1)
        // Unlike the two prices above, the earned amount is shown without the ￥ prefix.
        tv_have_money.text = doubleValue3.toString()


        val list = ArrayList<String>()
        list.add("订单编号：" + order.orderSn)
        // Order times arrive as seconds and are multiplied by 1000 to get the milliseconds
        // DateUtils formats.
        list.add("创建时间：" + DateUtils.convertMillis2DateStr(order.orderCreateTime.toLong() * 1000, "yyyy/MM/dd HH:mm:ss"))
        list.add("付款时间：" + DateUtils.convertMillis2DateStr(order.orderPayTime.toLong() * 1000, "yyyy/MM/dd HH:mm:ss"))
        list.add("成团时间：" + DateUtils.convertMillis2DateStr(order.orderGroupSuccessTime.toLong() * 1000, "yyyy/MM/dd HH:mm:ss"))
        // A verify time of "0" shows -- instead of being converted, which would produce the 1970
        // epoch date.
        if (order.orderVerifyTime == "0") {
            list.add("审核时间：--")

        }else{
            list.add("审核时间：" + DateUtils.convertMillis2DateStr(order.orderVerifyTime.toLong() * 1000, "yyyy/MM/dd HH:mm:ss"))

        }

        // The click listener is set only here, after data arrives, so it captures this order's
        // goodsId. Before the response arrives, tapping the row does nothing.
        rl_goods.onClick {
            val bundle = Bundle()
            // The goods id is passed to GoodsDetailActivity under the key goodId.
            bundle.putString("goodId", order.goodsId)// key，value
            readyGo(GoodsDetailActivity::class.java, bundle)
        }

        initAdapter(list)
    }

    /**
     * Each call builds a new adapter over the given list and replaces the recycler view's layout
     * manager and adapter.
     */
    private fun initAdapter(mData: ArrayList<String>) {
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val mCommonAdpater = object : CommonAdapter<String>(this@PDDGoodsOrderDetailActivity, R.layout.layout_string, mData) {

            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                // Each row's text view with id string gets one of the labelled lines.
                holder!!.setText(R.id.string, t)
            }
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mCommonAdpater
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
