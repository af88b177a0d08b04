/*
 * Shows one page of coupons filtered by a status taken from the fragment's arguments. init reads
 * "type" and requests the list with the user id, passing that type as recordStatus. On success the
 * results are copied into mData, and a RecyclerView adapter is built over them. Each row shows the
 * recharge threshold, the cashback amount, a title chosen by recordType, the validity range and,
 * when present, the order number.
 */
package ixrovik.mimibao.ui

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.fragment_coupon_list.*

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Coupon
import ixrovik.mimibao.mvp.model.CouponList
import ixrovik.mimibao.utils.InfoUtils

/**
 * 代金券列表
 */
class CouponListFragment : BaseFragment() {
    private var type = ""
    private var mData = ArrayList<Coupon>()
    override fun init() {
        // arguments must be non-null here. A missing "type" key falls back to "0".
        type = arguments!!.getString("type", "0")
        initData()
    }

    private fun initData() {
        val map = HashMap<String, String>()
        map["userId"] = InfoUtils.getID()
        map["recordStatus"] = type.toString()
        HttpMethods.getInstance().phoneCouponList(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<CouponList>> {
            override fun onError(e: Throwable?) {
            }

            override fun onNext(t: BaseModel<CouponList>?) {
                if (t!!.isSuccess) {
                    mData.clear()
                    mData.addAll(t.data.list)
                    // Every successful response installs a fresh adapter and layout manager
                    // instead of notifying an existing adapter.
                    initAdapter()
                }
            }

        }, false))
    }

    private fun initAdapter() {
        val adapter = object : CommonAdapter<Coupon>(context, R.layout.coupon_item_layout, mData) {
            override fun convert(holder: ViewHolder?, t: Coupon?, position: Int) {
                // For example, a rechargeMoney of 100 gives "充值满100返现", and tv_money shows
                // cashbackMoney as is.
                holder!!.setText(R.id.tv_disable, "充值满${t!!.rechargeMoney}返现")
                        .setText(R.id.tv_money, t.cashbackMoney)
                // Only recordType "0" gets the member-joining title; every other value gets the
                // direct-referral title.
                if (t.recordType == "0") {
                    holder.setText(R.id.tv_coupon_tittle, "入驻会员奖励")
                } else {
                    holder.setText(R.id.tv_coupon_tittle, "直推奖励")
                }
                // The range is shown as createTime, then "至", then dueTime.
                holder.setText(R.id.tv_can_use_time, t.createTime + "至" + t.dueTime)
                // An empty orderNum skips this setText, so tv_order_num is left as it is.
                if (t.orderNum.length > 0) {
                    holder.setText(R.id.tv_order_num, "订单号:" + t.orderNum)
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {

    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_coupon_list
    }
}
