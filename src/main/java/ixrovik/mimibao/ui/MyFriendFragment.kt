/*
 * Shows a paged list of red-packet records below a header view that holds totals, inside a
 * pull-to-refresh fragment. init builds the header first, then the adapter that wraps it, then
 * requests the first page of data. loadData sends the same request again using the inherited page
 * and rows values. Each response either replaces mData (page 1) or appends to it, reports success
 * or failure to the base class, and refreshes the adapters. The same mData feeds the adapter and
 * the click handler, so its order has to match the rows on screen.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import kotlinx.android.synthetic.main.fragment_my_friend.view.*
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

class MyFriendFragment : BasePullToRefreshFragment<RedPacket>() {

    /**
     * Backing list given to the CommonAdapter in initAdapter; the item click handler also reads it
     * by position.
     */
    private var mData = ArrayList<RedPacket>()

    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RedPacket>? = null

    private var commonAdapter: CommonAdapter<RedPacket>? = null

    override fun getContentLayoutId(): Int
        = R.layout.fragment_my_friend

    /**
     * Order matters here: initAdapter passes the header view that initHeader inflates to
     * addHeaderView, so swapping these calls would hand it null.
     */
    override fun init() {
        initHeader()
        initAdapter()
        initData()

        view!!.bt_ok.onClick {
            val bundle = Bundle()
            bundle.putString("userType", InfoUtils.getUserType())
            readyGo(InviteFriendActivity::class.java, bundle)
        }
        // The button is hidden and disabled right after its listener is set, so the invite screen
        // cannot open until something enables it again.
        view!!.bt_ok.visibility = View.INVISIBLE
        view!!.bt_ok.isEnabled = false
    }

    override
    fun loadData() {
        initData()
    }

    /**
     * Holds the inflated header view that initHeader fills and initAdapter attaches as the list
     * header.
     */
    private var inflater: View? = null

    /**
     * Sends page and rows as string parameters. The same callback handles the first load,
     * pull-to-refresh and load-more, telling them apart by page.
     */
    private fun initData() {//底部列表
        val map = HashMap<String, String>()
        map.put("page", "" + page)
        map.put("rows", "" + rows)
        HttpMethods.getInstance().agentPacket(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
            override fun onNext(t: BaseModel<RedPacketList>?) {
                if (t!!.isSuccess) {
                    if (t.data!!.list != null && !t.data!!.list.isEmpty()) {
                        // Page 1 clears mData and hides the empty placeholder before the rows are
                        // added; later pages only append. In both cases the base class is notified
                        // before mData grows.
                        if (page == 1) {
                            mData.clear()
                            view!!.fl_empty.visibility = View.GONE
                            pullToRefreshSuccess(t.data!!.list)
                        } else {
                            loadMoreSuccess(t.data!!.list)
                        }
                        mData.addAll(t.data!!.list)
                    } else {
                        // An empty or null list on page 1 counts as a failed refresh and shows the
                        // empty placeholder. On later pages it just ends load-more.
                        if (page == 1) {
                            pullTorefreshFail()
                            view!!.fl_empty.visibility = View.VISIBLE
                        } else {
                            loadMoreFail()
                        }
                    }
                    // Both the wrapper and the inner adapter are notified, and the inner one only
                    // when the wrapper exists.
                    if (headerAndFooterWrapper != null) {
                        headerAndFooterWrapper!!.notifyDataSetChanged()
                        if (commonAdapter != null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    }
                } else {
                    // A response that is not successful is handled the same way as a network error
                    // in onError.
                    if (page == 1) {
                        pullTorefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            override fun onError(e: Throwable?) {
                if (page == 1) {
                    pullTorefreshFail()
                } else {
                    loadMoreFail()
                }
            }
        }, false))
    }

    private fun initHeader() {//头部
        inflater = View.inflate(context, R.layout.red_packet_header, null)
        GlideUtils.getInstance().initCircleImage(context, InfoUtils.getcustomerHeadimg(), inflater!!.iv_header)
        // The header totals come from a separate request. A failed response shows its msg as a
        // toast, while a network error is ignored.
        HttpMethods.getInstance().agentPacketMessage(ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            override fun onNext(t: BaseModel<RedPacket>?) {
                if (t!!.isSuccess) {
                    inflater!!.tv_money.setText(t.data!!.money)
                    inflater!!.tv_num.setText(t.data!!.num)
                    inflater!!.tv_title.setText("我的长工")
                } else {
                    context!!.toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {
            }
        }, false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<RedPacket>(context, R.layout.agent_packet_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {
                holder!!.setText(R.id.tv_nickName, t!!.userName)
                        .setText(R.id.tv_time, t.createTime)
                        .setText(R.id.tv_money, t.money)
                        .setText(R.id.tv_num, "发红包" + t.num + "次")
                val header = holder.getView<ImageView>(R.id.iv_header)
                GlideUtils.getInstance().initImage(this@MyFriendFragment.context, t.userHeadimg, header)
            }
        }

        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // One header view sits before the rows, so position is shifted down by one:
                // position 1 reads mData[0].
                bundle.putString("userId", mData[position - 1].userId)
                readyGo(UserInfoActivity::class.java, bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })

        // The RecyclerView gets the wrapper, which puts the single header view in front of the
        // commonAdapter rows.
        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
        headerAndFooterWrapper!!.addHeaderView(inflater)
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        view!!.recyclerView.adapter = headerAndFooterWrapper
    }

    /**
     * EventBus binding is turned off, which is why onEventComing does nothing.
     */
    override fun isBindEventBus(): Boolean
        = false

    override fun onEventComing(eventCenter: EventCenter<*>) {

    }
}
