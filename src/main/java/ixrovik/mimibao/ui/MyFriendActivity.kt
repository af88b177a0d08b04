/*
 * Displays friend earnings totals: init wires the header buttons and calls initTotalData, whose
 * response fills a line chart, the total money and count labels, and a per-month list through
 * initAdapter. Tapping a month row opens EarningsDetailActivity with that row's createTime. The
 * left button and the back key also ask AppManager to finish EarningsListActivity. The right
 * button closes only this screen, with a slide animation.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_my_friend.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.app.AppManager
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Earnings
import ixrovik.mimibao.mvp.model.EarningsList

class MyFriendActivity : ToolsBaseActivity() {

    /**
     * Created on the first initAdapter call and reused afterwards; the click listener reads rows
     * back from its datas.
     */
    private var commonAdapter: CommonAdapter<Earnings?>? = null

    override fun getContentLayoutId(): Int {
        return R.layout.activity_my_friend
    }

    override fun init() {
        iv_left.onClick {
            AppManager.getAppManager().finishActivity(EarningsListActivity::class.java)
            finish()
        }
        tv_right.onClick {
            finish()
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }
        initTotalData()
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first press is handled here, and auto-repeat events from a held key fall
            // through to super; event is assumed non-null.
            if (event!!.repeatCount == 0) {
                finish()
                AppManager.getAppManager().finishActivity(EarningsListActivity::class.java)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initTotalData(){
        HttpMethods.getInstance().myFriendTotalEarnings(ProgressSubscriber(mContext,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<EarningsList>>{
            override fun onNext(t: BaseModel<EarningsList>?) {
                 // On success the same list feeds both the chart and the month list; on failure
                 // only the server message is shown as a toast.
                 if(t!!.isSuccess){
                     lineChart.setData(t.data.list)

                     tv_money.text = t.data.totalMoney
                     tv_num.text = t.data.totalNum

                     initAdapter(t.data.list)
                 }else{
                     toast(t.msg)
                 }
            }

            override fun onError(throwable: Throwable?) {

            }

        },false))

    }

    private fun initAdapter(list: List<Earnings?>){
        // The list argument is only bound when the adapter is first built; later calls keep the
        // existing adapter and its data.
        if(commonAdapter == null){
            commonAdapter = object :CommonAdapter<Earnings?>(this@MyFriendActivity,R.layout.my_friend_earnings_month_item,list){

                override fun convert(holder: ViewHolder?, t: Earnings?, position: Int) {
                    // Month is the last two characters of createTime, without a leading zero
                    var month = t!!.createTime.substring(t!!.createTime.length-2)
                    // Example: a createTime ending in "03" gives "03", which is trimmed to "3" and
                    // shown as "3月"; "11" is kept whole.
                    if(month.startsWith("0")){
                        month = month.substring(month.length-1)
                    }
                    holder!!
                        .setText(R.id.tv_month,month+"月")
                        .setText(R.id.tv_earnings_money,t!!.totalMoney)
                        .setText(R.id.tv_earnings_num,t!!.packetNum)
                        .setText(R.id.tv_earnings,t!!.totalAmount)
                }
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter

        // The position indexes the adapter's own data, so the detail screen receives the
        // createTime of the row that was tapped.
        commonAdapter!!.setOnItemClickListener(object :MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val earnings = commonAdapter!!.datas[position]
                val bundle = Bundle()
                bundle.putString("createTime",earnings!!.createTime)
                readyGo(EarningsDetailActivity::class.java,bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
    }
}
