/*
 * Lists red-packet records in a pull-to-refresh list topped by a summary header. init inflates the
 * header and requests its totals, then wraps a CommonAdapter over mData in a
 * HeaderAndFooterWrapper that carries that header, then requests the first page. loadData fetches
 * further pages using the inherited page and rows. Tapping a row opens MyFriendEarningsActivity
 * for that row's userId, and the right title button opens MyFriendActivity. The header request and
 * the list request run independently, so either may finish first.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import kotlinx.android.synthetic.main.activity_earnings_list.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.utils.GlideUtils

class EarningsListActivity : BasePullToRefreshActivity<RedPacket>() {

    /**
     * Shared by reference with commonAdapter, which the wrapper wraps, so the list is cleared and
     * appended in place rather than replaced.
     */
    private var mData = ArrayList<RedPacket>()
    private var commonAdapter: CommonAdapter<RedPacket>? = null
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RedPacket>? = null
    /**
     * Holds the inflated header view, not a LayoutInflater; initHeader fills it and initAdapter
     * attaches it to the wrapper.
     */
    private var inflater: View? = null


    override fun getContentLayoutId(): Int = R.layout.activity_earnings_list

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun loadData() {
        initData()
    }

    override fun init() {
        super.init()
        iv_left.onClick { finish() }
        tv_right.onClick {
            readyGo(MyFriendActivity::class.java)
            // Called right after starting the activity so these animations apply to that launch.
            overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right)
        }

        // initHeader must run before initAdapter, because addHeaderView receives inflater and it
        // is only assigned in initHeader.
        initHeader()
        initAdapter()
        initData()
    }


    /**
     * Requests agentPacket with only page and rows; unlike the monthly detail screen, no
     * createTime filter is sent.
     */
    private fun initData() {
        val hashMap = HashMap<String, String>()
        hashMap["page"] = page.toString()
        hashMap["rows"] = rows.toString()
        HttpMethods.getInstance().agentPacket(hashMap, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
            override fun onNext(t: BaseModel<RedPacketList>?) {
                if (t!!.isSuccess) {
                    if (t.data.list != null && !t.data.list.isEmpty()) {
                        if (page == 1) {
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)
                    } else {
                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }
                    // Both the wrapper and the inner adapter are notified, and only once
                    // initAdapter has created the wrapper; this also runs when the returned list
                    // was empty.
                    if (headerAndFooterWrapper != null) {
                        headerAndFooterWrapper!!.notifyDataSetChanged()
                        if (commonAdapter != null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    }
                } else {
                    // An unsuccessful response shows no message here, it only ends the refresh or
                    // load-more.
                    if (page == 1) {
                        pullToRefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }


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
        commonAdapter = object : CommonAdapter<RedPacket>(this, R.layout.earnings_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {
                val iv_head = holder!!.getView<ImageView>(R.id.iv_head)
                GlideUtils.getInstance().initCircleImage(this@EarningsListActivity, t!!.userHeadimg, iv_head)
                holder.setText(R.id.tv_user_name, t.userName)
                        .setText(R.id.tv_time, t.createTime.substring(5))
                        .setText(R.id.tv_money, t.money)
            }

        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // position 0 is the header view
                val bundle = Bundle()
                // Subtracting one maps the adapter position back into mData, so a tap at position
                // 3 reads mData[2].
                bundle.putString("userId", mData[position - 1].userId)
                readyGo(MyFriendEarningsActivity::class.java, bundle)
            }

            // Returning false leaves long presses unhandled.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
        headerAndFooterWrapper!!.addHeaderView(inflater)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = headerAndFooterWrapper

    }

    private fun initHeader() {
        // The header is inflated with no parent, and its tv_money and tv_num are filled later by
        // the agentPacketMessage response.
        inflater = View.inflate(this, R.layout.earnings_list_header, null)

        HttpMethods.getInstance().agentPacketMessage(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            override fun onNext(t: BaseModel<RedPacket>?) {
                // On success the summary money and num go straight into the header's TextViews,
                // and on failure only the response message is toasted.
                if (t!!.isSuccess) {
                    val tv_money = inflater!!.findViewById<TextView>(R.id.tv_money)
                    tv_money.text = t.data.money
                    val tv_num = inflater!!.findViewById<TextView>(R.id.tv_num)
                    tv_num.text = t.data.num
                } else {
                    toast(t.msg)
                }

            }

            // Errors for the summary are ignored, leaving the header fields as they were inflated.
            override fun onError(e: Throwable?) {
            }

        }, false))
    }


}
