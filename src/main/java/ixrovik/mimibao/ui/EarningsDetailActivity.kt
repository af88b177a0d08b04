/*
 * Shows one month's earnings records in a pull-to-refresh list. init reads createTime from the
 * launching Intent and builds the title from its last two characters. It then sets up the adapter
 * over mData and requests the first page. loadData repeats the request with the same createTime
 * and with the page and rows values inherited from BasePullToRefreshActivity. Each response either
 * replaces (page 1) or extends mData, which the adapter reads directly, so a notifyDataSetChanged
 * call redraws the list.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_earnings_detail.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Earnings
import ixrovik.mimibao.mvp.model.EarningsList
import ixrovik.mimibao.utils.GlideUtils

class EarningsDetailActivity : BasePullToRefreshActivity<Earnings>() {

    /**
     * The adapter is built over this same list instance, so it must only be cleared and appended
     * to, never replaced with a new list.
     */
    private var mData = ArrayList<Earnings>()
    private var commonAdapter: CommonAdapter<Earnings>? = null
    /**
     * Set once in init from the "createTime" extra and reused by every later loadData call.
     */
    private var createTime = ""

    override fun getContentLayoutId(): Int = R.layout.activity_earnings_detail

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun loadData() {
        initData(createTime)
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        super.init()
        iv_left.onClick { finish() }

        // Both the extras bundle and the string are forced non-null, so starting this screen
        // without a "createTime" extra throws.
        createTime = intent.extras!!.getString("createTime")!!
        // the last two characters are the month; drop a leading zero
        val text = createTime.substring(createTime.length - 2)
        // For a createTime ending in "03" this yields "3"; one ending in "11" stays "11".
        val toast = if (text.startsWith("0")) {
            text.substring(text.length - 1)
        } else {
            text
        }
        tv_title.text = "${toast}月收益明细"

        initAdapter()
        initData(createTime)
    }

    /**
     * Sends createTime with the current page and rows to monthEarningsDetail, and passes false as
     * ProgressSubscriber's last argument.
     */
    private fun initData(createTime: String) {
        val hashMap = HashMap<String, String>()
        hashMap["createTime"] = createTime
        hashMap["page"] = page.toString()
        hashMap["rows"] = rows.toString()
        HttpMethods.getInstance().monthEarningsDetail(hashMap, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<EarningsList>> {
            override fun onNext(t: BaseModel<EarningsList>?) {
                if (t!!.isSuccess) {
                    if (t.data.list != null && !t.data.list.isEmpty()) {
                        // Page 1 is a refresh, so old rows are dropped before the new ones are
                        // appended below; later pages only append.
                        if (page == 1) {
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)
                        if (commonAdapter != null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    } else {
                        // An empty list is reported as a failed refresh or load-more depending on
                        // page, and mData is left untouched.
                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }
                } else {
                    toast(t.msg)
                    if (page == 1) {
                        pullToRefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            // Network or parse errors take the same failure path as an unsuccessful response, but
            // without a toast.
            override fun onError(e: Throwable?) {
                if (page == 1) {
                    pullToRefreshFail()
                } else {
                    loadMoreFail()
                }
            }

        }, false))
    }

    private fun initAdapter() {
        // The null check keeps one adapter across calls, while the layout manager and adapter are
        // still reassigned each time.
        if (commonAdapter == null) {
            commonAdapter = object : CommonAdapter<Earnings>(this, R.layout.earnings_detail_item, mData) {
                override fun convert(holder: ViewHolder?, t: Earnings?, position: Int) {
                    val iv_head = holder!!.getView<ImageView>(R.id.iv_head)
                    GlideUtils.getInstance().initCircleImage(this@EarningsDetailActivity, t!!.userHeadimg, iv_head)
                    // tv_time drops the first five characters of createTime, and the fee is scaled
                    // by 100, so a fee of "0.5" shows as "50.0%"; a fee that is not numeric throws
                    // NumberFormatException.
                    holder.setText(R.id.tv_name, t.userName)
                            .setText(R.id.tv_time, t.createTime.substring(5))
                            .setText(R.id.tv_money, t.totalMoney)
                            .setText(R.id.tv_num, t.num)
                            .setText(R.id.tv_earnings_money, t.totalAmount)
                            .setText(R.id.tv_earnings_point, "${t.fee.toDouble() * 100}%")

                }
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter

    }
}
