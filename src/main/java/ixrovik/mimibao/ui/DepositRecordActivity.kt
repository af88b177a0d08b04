/*
 * Shows a paged list of Gold records fetched from miGoldList, with paging state (page, rows) held
 * by BasePullToRefreshActivity. Both init and loadData go through initData, which sends the
 * current page and rows. The response either replaces or extends mData, then reports the outcome
 * back to the base class through its success or fail hooks. mData is the same list the adapter was
 * built with, so changing it and calling notifyDataSetChanged is what refreshes the screen.
 */
package ixrovik.mimibao.ui

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Gold
import ixrovik.mimibao.mvp.model.GoldList

class DepositRecordActivity : BasePullToRefreshActivity<Gold>() {

    /**
     * Reuses initData, so the page value the base class holds at that moment decides whether the
     * response replaces or extends the list.
     */
    override fun loadData() {
        initData()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_deposit_record
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    /**
     * Null until initAdapter runs; onNext uses ?. so a response arriving earlier only skips the
     * redraw.
     */
    private var commonAdapter: CommonAdapter<Gold>? = null

    /**
     * The adapter holds this same instance, so it is changed in place with clear and addAll rather
     * than reassigned.
     */
    private var mData: ArrayList<Gold> = arrayListOf()

    override fun init() {
        super.init()

        val ivBack: ImageView = findViewById(R.id.iv_left)


        ivBack.onClick {

            finish()
        }

        // Set before initData so the first request already asks for 20 rows.
        super.rows = 20
        initAdapter()
        initData()
    }

    private fun initData() {
        val params = HashMap<String, String>()

        // Page 1 is treated as a fresh load; any other page is a load-more.
        params["page"] = page.toString()
        params["rows"] = rows.toString()
        HttpMethods.getInstance().miGoldList(params, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<GoldList>> {
            override fun onNext(t: BaseModel<GoldList>?) {

                if (t!!.isSuccess) {

                    if (page == 1) {
                        mData.clear()
                        pullToRefreshSuccess(t.data.list)
                    } else {
                        loadMoreSuccess(t.data.list)
                    }
                    // Runs after the clear on page 1, so a 20-item page 1 followed by a 20-item
                    // page 2 leaves 40 rows.
                    mData.addAll(t.data.list)
                    commonAdapter?.notifyDataSetChanged()
                } else {
                    toast(t.msg)
                    if (page == 1) {
                        pullToRefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            // Network errors only move the base class into its fail state, with no toast as the
            // server-failure branch shows.
            override fun onError(throwable: Throwable?) {
                if (page == 1) {
                    pullToRefreshFail()
                } else {
                    loadMoreFail()
                }
            }
        }, false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<Gold>(this, R.layout.mi_gold_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: Gold?, position: Int) {
                // createTime is split by position: the first ten characters become the date, and
                // everything from index 11 on becomes the time, so the character at index 10 is
                // dropped.
                holder!!
                        .setText(R.id.tv_date, t!!.createTime.substring(0, 10))
                        .setText(R.id.tv_time, t.createTime.substring(11))
                        .setText(R.id.tv_deposit_num, t.goldNum.toString() + "个")
                        .setText(R.id.tv_bank_sum_money, t.currentAmount.toString() + "元")
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = commonAdapter
    }
}
