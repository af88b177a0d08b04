/*
 * Shows the user's sent red packets as a paged list under a summary header, and routes item taps
 * to the matching detail screen. init builds the header, then the adapter that wraps it, then
 * requests the first page. The header summary and the list are fetched by two separate requests.
 * List results go both to the base class's pull-to-refresh and load-more callbacks and into mData,
 * the list the adapter binds, and each success then refreshes both adapters. The page number
 * decides whether a result counts as a refresh (page 1) or a load-more.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import kotlinx.android.synthetic.main.fragment_send_red_packet.view.*
import kotlinx.android.synthetic.main.red_packet_header.view.*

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
import ixrovik.mimibao.utils.InfoUtils

class MySendRedPacketFragment : BasePullToRefreshFragment<RedPacket>() {

    /**
     * Wraps commonAdapter to add the header row, so adapter positions run one ahead of mData
     * indexes.
     */
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RedPacket>? = null
    private var commonAdapter: CommonAdapter<RedPacket>? = null


    /**
     * The same list object backs commonAdapter, so adding to it and then calling notify is enough
     * to update the rows.
     */
    private var mData: ArrayList<RedPacket> = ArrayList()
    /**
     * Holds the inflated header view, not a layout inflater; initHeader sets it and initAdapter
     * reads it.
     */
    private var inflater: View? = null

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_send_red_packet
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun loadData() {
        initData()
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    override fun init() {
        // initHeader must run before initAdapter, or addHeaderView would receive a null header.
        initHeader()
        initAdapter()
        initData()
        // Sets the empty-state text and button label, which only show when fl_empty is visible.
        view!!.tv_empty.text = "目前还没有发过红包哦~"
        view!!.bt_ok.text = "去发红包"
        view!!.bt_ok.onClick {
            readyGo(SendRedPageActivity::class.java, Bundle())
        }
    }


    /**
     * 初始化数据
     */
    private fun initData() {
        // Query parameters come from the base class paging state, so the same call serves both
        // refresh and load-more.
        val map = HashMap<String, String>()
        map["userId"] = InfoUtils.getID()
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        HttpMethods.getInstance().sendRedPacketList(map, ProgressSubscriber(context, object :
                ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
            override fun onNext(t: BaseModel<RedPacketList>?) {
                if (t!!.isSuccess) {
                    // An empty or null list on page 1 shows the empty view; on a later page it
                    // only ends the load-more.
                    if (t.data.list == null || t.data.list.size == 0) {
                        if (page == 1) {
                            view!!.fl_empty.visibility = View.VISIBLE
                            pullTorefreshFail()
                        } else loadMoreFail()
                    } else {
                        if (page == 1) {
                            view!!.fl_empty.visibility = View.GONE
                            // mData is cleared on the first page only, so a refresh replaces rows
                            // while later pages append.
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else loadMoreSuccess(t.data.list)
                        mData.addAll(t.data.list)
                    }
                    // Both adapters are notified only once the wrapper exists, which initAdapter
                    // has done before any result can arrive.
                    if (headerAndFooterWrapper != null) {
                        headerAndFooterWrapper!!.notifyDataSetChanged()
                        if (commonAdapter != null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    }

                } else {
                    // A response without success is handled the same as a network error.
                    if (page == 1) {
                        pullTorefreshFail()
                    } else loadMoreFail()
                }
            }

            override fun onError(e: Throwable?) {
                if (page == 1) {
                    pullTorefreshFail()
                } else loadMoreFail()
            }

        }, false))
    }


    /**
     * 初始化头部
     */
    private fun initHeader() {
        inflater = View.inflate(context, R.layout.red_packet_header, null)
        GlideUtils.getInstance().initCircleImage(context, InfoUtils.getcustomerHeadimg(), inflater!!.iv_header)
        // The summary request is separate from the list request, so the header fills in on its own
        // schedule.
        HttpMethods.getInstance().sendRedPacket(InfoUtils.getID(), ProgressSubscriber(context, object :
                ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            override fun onNext(t: BaseModel<RedPacket>?) {
                if (t!!.isSuccess) {
                    // Fills the money and count fields straight from the response, with no
                    // formatting.
                    inflater!!.tv_money.text = t.data.money
                    inflater!!.tv_num.text = t.data.num
                    inflater!!.tv_title.text = "发出的红包"
                } else {
                    // On failure the server message is shown as a toast, and the header keeps its
                    // layout text.
                    context!!.toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {
            }

        }, false));

    }

    /**
     * 初始化adapter
     */
    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<RedPacket>(context, R.layout.send_red_packet_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {
                holder!!.setText(R.id.tv_title, t!!.packetTitle)
                        .setText(R.id.tv_time, t.createTime)
                        .setText(R.id.tv_money, t.packetMoney)
                val tvReceive = holder.getView<TextView>(R.id.tv_receive)

                // The collected count gets a colored span before the total, so 3 of 10 collected
                // shows as "3/10" with the 3 colored.
                val receive = "<font color='#f24f55'>" + t.pacektCollectNum + "</font>/" + t.packetNum
                tvReceive.text = Html.fromHtml(receive)

            }
        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // position counts the header view, so shift by one into mData
                bundle.putString("packetId", mData[position - 1].packetId)
                bundle.putString("packetStatus", mData[position - 1].packetStatus)

                // Category "3" always opens the banner screen, and the return skips the money
                // check below.
                if (mData[position - 1].packetCategory == "3") {
                    readyGo(RedPacketBannerActivity::class.java, bundle)
                    return
                }
                // When the collected money is exactly "0" the plain detail screen opens, otherwise
                // the transmit detail screen. A value like "0.00" takes the transmit branch.
                if (mData[position - 1].packetCollectMoney == "0") {
                    readyGo(RedPacketDetailActivity::class.java, bundle)
                } else {
                    readyGo(TransmitRedPacketDetailActivity::class.java, bundle)
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
        headerAndFooterWrapper!!.addHeaderView(inflater)
        // The list uses a vertical linear layout and shows the wrapper, so the header scrolls with
        // the rows.
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        view!!.recyclerView.adapter = headerAndFooterWrapper

    }
}
