/*
 * Shows a paged list of who collected a red packet. initData builds the request from the intent
 * extras and the base class's page and rows, then calls HttpMethods.packetCollect. Results are
 * added to mData, the same list the adapter in initAdapter renders. loadData runs the same request
 * again for refresh and load-more. A first page replaces the list, while later pages add to it.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_red_packet_draw_list.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Collect
import ixrovik.mimibao.mvp.model.CollectList
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils

class RedPacketDrawListActivity : BasePullToRefreshActivity<Collect>() {

    /**
     * The adapter keeps this exact list instance, so it must be changed in place and never
     * reassigned, or the RecyclerView stops showing updates.
     */
    private var mData: MutableList<Collect> = ArrayList()
    private var commonAdapter: CommonAdapter<Collect>? = null

    override fun loadData() {
        initData()
    }

    override fun init() {
        super.init()
        // The adapter is bound to mData before the first request, so a response always lands in a
        // list the RecyclerView already shows.
        initAdapter()
        initData()
        iv_left.onClick {
            finish()
        }
    }

    private fun initData() {
        val m = HashMap<String, String>()
        // extras!! throws if the activity starts without extras. A non-empty orderNum wins, and
        // only an empty one falls back to packetId.
        val orderNum = intent.extras!!.getString("orderNum", "")
        if (orderNum.isEmpty()) {
            m["packetId"] = intent.extras!!.getString("packetId", "")
        } else {
            m["orderNum"] = orderNum
        }
        // page and rows come from BasePullToRefreshActivity, so the same method serves the first
        // load, pull-to-refresh and load-more.
        m["page"] = page.toString()
        m["rows"] = rows.toString()
        val mSubscriber = ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<CollectList>> {
            override fun onNext(t: BaseModel<CollectList>?) {
                if (t == null) {
                    throw NullPointerException()
                } else {
                    if (t.isSuccess) {
                        // A null or empty list counts as failure. page 1 reports a refresh
                        // failure, and any later page reports a load-more failure.
                        if (t.data.list == null || t.data.list.isEmpty()) {
                            if (page == 1) {
                                pullToRefreshFail()
                            } else {
                                loadMoreFail()
                            }
                        } else {
                            if (page == 1) {
                                // Clearing only on page 1 means a refresh replaces old rows, while
                                // later pages are appended after the earlier ones.
                                mData.clear()
                                pullToRefreshSuccess(t.data.list)
                            } else {
                                loadMoreSuccess(t.data.list)
                            }
                            mData.addAll(t.data.list)
                            commonAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }
                }
            }

            // Network errors are handled like a non-success response, split by page in the same
            // way.
            override fun onError(e: Throwable?) {
                if (page == 1) {
                    pullToRefreshFail()
                } else {
                    loadMoreFail()
                }
            }
        }, false)
        HttpMethods.getInstance().packetCollect(m, mSubscriber)
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<Collect>(this, R.layout.red_packet_item, mData) {
            override fun convert(holder: ViewHolder?, t: Collect?, position: Int) {
                val userHead = holder!!.getView<ImageView>(R.id.iv_userHead)
                GlideUtils.getInstance().initCircleImage(this@RedPacketDrawListActivity, t!!.userHeadimg, userHead)
                userHead.onClick {
                    // Tapping your own avatar does nothing. Any other user opens UserInfoActivity
                    // with that userId.
                    if (t.userId == InfoUtils.getID()) {
                        return@onClick
                    }
                    val bundle = Bundle()
                    bundle.putString("userId", t.userId)
                    readyGo(UserInfoActivity::class.java, bundle)
                }
                // createTime is cut to its first ten characters. A shorter string would throw
                // StringIndexOutOfBoundsException.
                holder.setText(R.id.tv_userName, t.userName)
                        .setText(R.id.tv_userRedPacket, t.collectMoney)
                        .setText(R.id.tv_time, t.createTime.substring(0, 10))
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }

    override fun getContentLayoutId() = R.layout.activity_red_packet_draw_list

    /**
     * No EventBus registration, so onEventComming is left empty.
     */
    override fun isBindEventBus() = false

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
