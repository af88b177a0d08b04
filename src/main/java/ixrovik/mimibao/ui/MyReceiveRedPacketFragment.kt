/*
 * Shows the red packets the current user has received, as a paged pull-to-refresh list with a
 * summary header on top. init builds the header first, because initAdapter adds it to a
 * HeaderAndFooterWrapper around a CommonAdapter that shares the mData list, and then requests a
 * page. Each page response either replaces mData (page 1) or appends to it, shows or hides the
 * empty-state panel, and refreshes the wrapper. Tapping a row opens one of two detail screens,
 * chosen by the packet's category.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.R
import ixrovik.mimibao.app.AppManager
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils

class MyReceiveRedPacketFragment : BasePullToRefreshFragment<RedPacket>() {
    /**
     * Holds the inflated header view, not a layout inflater; initAdapter passes it to
     * addHeaderView, so initHeader must set it first.
     */
    private var inflater: View? = null
    /**
     * The adapter is given this same list, so changes to mData appear only after
     * notifyDataSetChanged.
     */
    private var mData = ArrayList<RedPacket>()
    private var commonAdapter: CommonAdapter<RedPacket>? = null
    /**
     * The RecyclerView shows this wrapper, so adapter positions are shifted by one for the header
     * row.
     */
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RedPacket>? = null

    override fun getContentLayoutId(): Int
        = R.layout.fragment_receiver_red_packet

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {

    }

    override fun loadData() {
        initData()
    }

    override fun init() {
        initHeader()
        initAdapter()
        initData()
        view!!.findViewById<TextView>(R.id.tv_empty).text = "目前还没有收到红包哦~"
        view!!.findViewById<Button>(R.id.bt_ok).text = "去抢红包"
        // Clears every activity tracked by AppManager, then opens MainActivity.
        view!!.findViewById<Button>(R.id.bt_ok).onClick {
            AppManager.getAppManager()
                    .finishAllActivity()
            readyGo(MainActivity::class.java)
        }
    }

    private fun initData() {
        val map = HashMap<String, String>()
        map["userId"] = InfoUtils.getID()
        // page and rows come from the base class; page 1 is treated as a fresh load.
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        HttpMethods.getInstance().recordRedPacketList(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
            override fun onNext(bean: BaseModel<RedPacketList>?) {
                if (bean!!.isSuccess) {
                    // A null or empty list means no data: on page 1 the empty panel is shown and
                    // the refresh is reported as failed, and on a later page loading more is
                    // reported as failed.
                    if (bean.data.list != null && !bean.data.list.isEmpty()) {
                        if (page == 1) {
                            view!!.findViewById<FrameLayout>(R.id.fl_empty).visibility = View.GONE
                            // mData is cleared so a refresh replaces the rows instead of appending
                            // them; for example, page 1 with 10 items leaves 10 rows, and page 2
                            // with 5 more makes 15.
                            mData.clear()
                            pullToRefreshSuccess(bean.data.list)
                        } else {
                            loadMoreSuccess(bean.data.list)
                        }
                        mData.addAll(bean.data.list)
                    } else {
                        if (page == 1) {
                            view!!.findViewById<FrameLayout>(R.id.fl_empty).visibility = View.VISIBLE
                            pullTorefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }
                    // Both adapters are notified; the wrapper is the one attached to the
                    // RecyclerView.
                    if (headerAndFooterWrapper != null) {
                        headerAndFooterWrapper!!.notifyDataSetChanged()
                        if (commonAdapter != null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    }
                } else {
                    // A response the server marks unsuccessful is handled like a network error,
                    // with no message shown.
                    if (page == 1) {
                        pullTorefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            override fun onError(throwable: Throwable?) {
                if (page == 1) {
                    pullTorefreshFail()
                } else {
                    loadMoreFail()
                }
            }

        }, false))
    }

    private fun initHeader() {
        // Inflated without a parent; the text fields are filled later on this same view, once
        // recordRedPacket answers.
        inflater = View.inflate(context, R.layout.red_packet_header, null)
        GlideUtils.getInstance()
                .initCircleImage(context, InfoUtils.getcustomerHeadimg(), inflater!!.findViewById(R.id.iv_header) as ImageView)
        HttpMethods.getInstance().recordRedPacket(InfoUtils.getID(), ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            override fun onNext(bean: BaseModel<RedPacket>?) {
                if (bean!!.isSuccess) {
                    (inflater!!.findViewById(R.id.tv_money) as TextView).text = bean.data.money
                    (inflater!!.findViewById(R.id.tv_num) as TextView).text = bean.data.num
                    (inflater!!.findViewById(R.id.tv_title) as TextView).text = "收到的红包"
                } else {
                    // A failed summary shows the server message, and onError does nothing, so the
                    // header keeps its layout's default text.
                    context!!.toast(bean.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }

        }, false))

    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<RedPacket>(context, R.layout.receiver_red_packet_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {
                holder!!.setText(R.id.tv_name, t!!.packetTitle)
                        .setText(R.id.tv_time, t.createTime)
                        .setText(R.id.tv_money, t.collectMoney)

                val view = holder.getView<ImageView>(R.id.icon)
                GlideUtils.getInstance()
                        .initImage(this@MyReceiveRedPacketFragment.context, t.giveHeadImg, view)
                // Both branches set visibility because row holders are reused; otherwise a
                // recycled row could keep the previous row's best badge.
                if (t.isBest) {
                    holder.setVisible(R.id.rl_best, true)
                } else {
                    holder.setVisible(R.id.rl_best, false)
                }
            }

        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // position includes the header row
                val bundle = Bundle()
                // Subtracting one maps the wrapper position to an index in mData; for example,
                // tapping the first packet gives position 1 and reads mData[0].
                bundle.putString("packetId", mData[position - 1].packetId)
                bundle.putString("packetStatus", mData[position - 1].packetStatus)
                // Category "3" opens the banner screen, and any other value, null included, opens
                // the regular detail screen; both receive packetId and packetStatus.
                if ("3" == mData[position - 1].packetCategory) {  // banner红包
                    readyGo(RedPacketBannerActivity::class.java, bundle)
                } else {  // 普通红包
                    readyGo(RedPacketDetailActivity::class.java, bundle)
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false leaves the long click unconsumed.
                return false
            }
        })
        // The header is added after the item listener is set, and the wrapper rather than
        // commonAdapter becomes the RecyclerView's adapter.
        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
        headerAndFooterWrapper!!.addHeaderView(inflater)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper
    }
}
