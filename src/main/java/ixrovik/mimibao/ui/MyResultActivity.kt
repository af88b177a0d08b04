/*
 * Shows the user's punch-card history as a paged list, with summary totals in a header. init wires
 * the back button, requests the summary through myPunchCard, builds the adapter over mData and
 * then requests the first page through initData. loadData, the base-class hook, runs that same
 * page request again. Each page response either refills or extends mData and then notifies the
 * adapter, and it tells the base class whether a refresh or a load-more succeeded or failed, based
 * on whether page is 1.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_my_result.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.PunchCard
import ixrovik.mimibao.mvp.model.PunchCardList

class MyResultActivity : BasePullToRefreshActivity<PunchCard>() {

    /**
     * The adapter is given this same list instance, and initData changes it in place, so a notify
     * call is enough to show new rows.
     */
    private var mData = ArrayList<PunchCard>()

    private var commonAdapter: CommonAdapter<PunchCard>? = null

    override fun loadData() {
        initData()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_my_result
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun init() {
        super.init()
        iv_left.onClick {
            finish()
        }
        myPunchCard()
        // The adapter is built before the first page request. initData skips the notify call while
        // commonAdapter is still null.
        initAdapter()
        initData()
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<PunchCard>(this, R.layout.my_result_item, mData) {
            override fun convert(holder: ViewHolder?, t: PunchCard?, position: Int) {
                // clockDate must be at least 10 characters long. Characters 0–3, 5–6 and 8–9 are
                // kept and joined with "/", and the characters at positions 4 and 7 are dropped.
                // For example, "aaaa-bb-cc…" becomes "aaaa/bb/cc".
                holder!!.setText(R.id.tv_name, t!!.clockDate.subSequence(0, 4).toString() + "/" + t.clockDate.subSequence(5, 7).toString() + "/" +
                        t.clockDate.subSequence(8, 10).toString())
                // For status 1 or 2, the money field shows a red state label. For status 3 it
                // shows totalProfitMoney and for status 4 totalClockMoney, both in dark text. For
                // status 0 it is hidden. Any other value sets nothing on the row.
                when (t.clockStatus) {
                    "0" ->//未开始
                        holder.setText(R.id.tv_result, "待开始")
                                .setVisible(R.id.tv_money, false)
                    "1" ->//进行中
                        holder.setText(R.id.tv_result, "打卡成功")
                                .setVisible(R.id.tv_money, true)
                                .setText(R.id.tv_money, "进行中")
                                .setTextColor(R.id.tv_money, Color.parseColor("#f43334"))
                    "2" ->//结算中
                        holder.setText(R.id.tv_result, "打卡成功")
                                .setVisible(R.id.tv_money, true)
                                .setText(R.id.tv_money, "结算中")
                                .setTextColor(R.id.tv_money, Color.parseColor("#f43334"))
                    "3" ->
                        holder.setText(R.id.tv_result, "打卡成功")
                                .setVisible(R.id.tv_money, true)
                                .setText(R.id.tv_money, t.totalProfitMoney)
                                .setTextColor(R.id.tv_money, Color.parseColor("#323232"))
                    "4" ->
                        holder.setText(R.id.tv_result, "打卡失败")
                                .setVisible(R.id.tv_money, true)
                                .setText(R.id.tv_money, t.totalClockMoney)
                                .setTextColor(R.id.tv_money, Color.parseColor("#323232"))
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }

    private fun initData() {
        // page and rows come from the base class and set which slice of records the server
        // returns.
        var map: HashMap<String, String> = HashMap()
        map.put("page", page.toString())
        map.put("rows", rows.toString())
        HttpMethods.getInstance().myPunchCardRecordList(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCardList>> {
            override fun onNext(t: BaseModel<PunchCardList>?) {
                if (t!!.isSuccess) {
                    // A null or empty list counts as a failure, on page 1 as a failed refresh and
                    // on later pages as a failed load-more.
                    if (t.data.list == null || t.data.list.isEmpty()) {
                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    } else {
                        if (page == 1) {
                            // On page 1 the old rows are cleared first, so a refresh replaces the
                            // list instead of appending to it.
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)
                        if (commonAdapter != null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    }
                } else {
                    // An unsuccessful response is handled the same way as an empty one.
                    if (page == 1) {
                        pullToRefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            override fun onError(t: Throwable?) {
                // A network or parse error is split by page the same way as a failed response.
                if (page == 1) {
                    pullToRefreshFail()
                } else {
                    loadMoreFail()
                }
            }
        }, false))
    }

    private fun myPunchCard() {
        // Fills the header counters from a single summary record. If the response is unsuccessful,
        // the server message is shown as a toast, and errors are ignored.
        HttpMethods.getInstance().myPunchCardRecord(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<PunchCard>?) {
                if (t!!.isSuccess) {
                    tv_join_number.text = t.data.totalNum
                    tv_success_number.text = t.data.successNum
                    tv_money.text = t.data.totalProfitMoney
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(t: Throwable?) {
            }
        }, false))
    }

}
