/*
 * Shows a red packet's sharing detail: a header with the owner, collection progress and money
 * figures, followed by a paged list of users who shared it, each opening a profile when tapped.
 * Control runs from init to initRedPacket (detail request), then to changeData (share-detail
 * request that copies counts onto the RedPacket), then to initHeader, initAdapter and initData in
 * that order. The packetId field is shared by these steps, by the paging requests and by both
 * share buttons, which open ShareTransmitRedPacketFragment with the same set of arguments. The
 * base class's page counter decides whether initData replaces or appends records.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_transmit_detail.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.UserList
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils

class TransmitDetailActivity : BasePullToRefreshActivity<User>() {

    private var isResume: Boolean = false

    /**
     * Header view built by initHeader; it stays null until the share-detail request succeeds, and
     * initAdapter hands it to addHeaderView.
     */
    private var inflate: View? = null
    /**
     * Stays null until initAdapter runs, so initData stores records that arrive earlier in mData
     * without notifying anything.
     */
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<User>? = null
    private var commonAdapter: CommonAdapter<User>? = null

    /**
     * Set in init from the intent and again in initHeader from the fetched packet; initData and
     * both share buttons read it.
     */
    private var packetId:String = ""

    /**
     * Both refresh and load-more go through initData; the base class's page value tells them
     * apart.
     */
    override fun loadData() {
        initData()
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        super.init()

        iv_left.onClick { finish() }

        // The intent must carry a Serializable RedPacket under "redPacket"; missing extras throw
        // at the !!, and a value of another type fails the cast.
        val redPacket = intent.extras!!.getSerializable("redPacket") as RedPacket
        packetId = redPacket.packetId
        initRedPacket(redPacket.packetId)

        // Title, content, collect money and head image come from the intent's RedPacket, while the
        // id is read from the packetId field when the button is clicked.
        bt_transmit.onClick {
            // packetId is first read from the intent and later set again in initHeader.
            InfoUtils.savePacketId(packetId)  //存储分享红包的Id

            val f = ShareTransmitRedPacketFragment()

            val args = Bundle()
            args.putString("type", "0")
            // The share URL carries both packetId and the agent id from InfoUtils.getID(), which
            // are also passed as separate arguments.
            args.putString("shareUrl", "https://share.example/xl-interface/home/web/share?packetId=$packetId" + "&agentId=" + InfoUtils.getID())
            args.putString("packetId", packetId)
            args.putString("agentId", InfoUtils.getID())
            args.putString("shareTitle", redPacket.packetTitle)
            args.putString("shareContent", redPacket.packetContent)
            args.putString("packetCollectMoney", redPacket.packetCollectMoney)

            args.putString("headerImg", redPacket.userHeadimg)

            f.arguments = args


            f.show(supportFragmentManager, "shareTransmitRedPacketFragment")
        }
    }

    /**
     * First of two chained requests: a successful detail is passed to changeData, a failed one
     * shows its message, and a transport error leaves the screen unchanged.
     */
    private fun initRedPacket(packetId:String){
        val params = HashMap<String, String>()
        params.put("packetId", packetId)

        HttpMethods.getInstance().redPacketDetail(params, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<RedPacket>?) {
                if (t!!.isSuccess){
                    changeData(t.data)
                }else{
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }
    /**
     * 填充头部和可状态
     */
    private fun changeData(redPacket: RedPacket?){
        // Expects a non-null packet (the !! throws otherwise). The second request supplies only
        // counts and amounts, which are copied onto this object so the header sees both responses
        // together.
        val params = HashMap<String, String>()
        params.put("packetId",redPacket!!.packetId)

        HttpMethods.getInstance().redPacketShareDetail(params, ProgressSubscriber(this, object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>>{
            override fun onNext(t: BaseModel<RedPacket>?) {
                // A failed response shows its message.
                if (t!!.isSuccess){
                    redPacket.packetMoney = t.data.packetMoney
                    redPacket.packetNum = t.data.packetNum
                    redPacket.packetCollectNum = t.data.packetCollectNum
                    redPacket.shareNum = t.data.shareNum
                    redPacket.browseNum = t.data.browseNum

                    // Order matters: initHeader creates inflate before initAdapter adds it as
                    // header, and initAdapter sets headerAndFooterWrapper so initData's notify
                    // runs.
                    initHeader(redPacket)
                    initAdapter()
                    initData()

                }else{
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }

    @SuppressLint("SetTextI18n")
    private fun initHeader(redPacket: RedPacket) {
        inflate = View.inflate(this@TransmitDetailActivity, R.layout.transmit_detail_header, null)
        GlideUtils.getInstance().initCircleImage(this@TransmitDetailActivity, redPacket.userHeadimg, inflate!!.findViewById(R.id.iv_header))
        inflate!!.findViewById<TextView>(R.id.tv_name).text = redPacket.userName
        this.packetId = redPacket.packetId

        inflate!!.findViewById<ProgressBar>(R.id.pb).max = redPacket.packetNum.toInt()
        inflate!!.findViewById<ProgressBar>(R.id.pb).progress = redPacket.packetCollectNum.toInt()
        // Percentage rounded half-up to two places, e.g. 1 collected of 3 gives 33.333… → 33.33,
        // shown as "33.33%"; 3 of 8 gives 37.5%.
        val progress = BigDecimal(redPacket.packetCollectNum.toDouble() * 100 / redPacket.packetNum.toInt()).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        inflate!!.findViewById<TextView>(R.id.tv_progress).text = progress.toString() + "%"
        inflate!!.findViewById<TextView>(R.id.tv_total_money).text = redPacket.packetMoney + "元"

        // Remaining money is remaining count times per-collect amount, e.g. 10 packets, 4
        // collected, 0.5 each gives 6 × 0.5 = 3.0; converting back to double drops trailing zeros,
        // so "3.0" is shown rather than "3.00".
        val leftCount = redPacket.packetNum.toInt() - redPacket.packetCollectNum.toInt()
        val leftMoney = (leftCount).toDouble() *redPacket.packetCollectMoney.toDouble()
        val b = BigDecimal(leftMoney)
        inflate!!.findViewById<TextView>(R.id.tv_residue_money).text = b.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() + "元"
        // Html.fromHtml renders the browse and share counts in the given font color.
        inflate!!.findViewById<TextView>(R.id.tv_look).text = Html.fromHtml("浏览<font color='#323232'>${redPacket.browseNum}</font>  分享<font color='#323232'>${redPacket.shareNum}</font>")
        // tv_describe is looked up in the activity layout, not in the header view.
        findViewById<TextView>(R.id.tv_describe).text ="获得佣金=${redPacket.packetCollectMoney.toDouble()}x有效浏览人数"
        // Same arguments as bt_transmit, but taken from the fetched packet.
        inflate!!.findViewById<Button>(R.id.bt_share).onClick {
            InfoUtils.savePacketId(packetId)  //存储分享红包的Id

            val f = ShareTransmitRedPacketFragment()

            val args = Bundle()
            args.putString("type", "0")
            args.putString("shareUrl", "https://share.example/xl-interface/home/web/share?packetId=$packetId" + "&agentId=" + InfoUtils.getID())
            args.putString("packetId", packetId)
            args.putString("agentId", InfoUtils.getID())
            args.putString("shareTitle", redPacket.packetTitle)
            args.putString("shareContent", redPacket.packetContent)
            args.putString("packetCollectMoney",redPacket.packetCollectMoney)

            args.putString("headerImg", redPacket.userHeadimg)

            f.arguments = args


            f.show(supportFragmentManager, "shareTransmitRedPacketFragment")
        }
    }

    /**
     * Backing list shared with commonAdapter; initData mutates it in place so the adapter sees
     * changes after a notify.
     */
    private var mData = arrayListOf<User>()
    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<User>(this@TransmitDetailActivity, R.layout.transmit_detail_item, mData) {
            // The ordinal shows the adapter position, capped as "99+" above 99: position 99 shows
            // "99", position 100 shows "99+".
            override fun convert(holder: ViewHolder?, t: User?, position: Int) {
                GlideUtils.getInstance().initCircleImage(this@TransmitDetailActivity, t!!.userHeadimg, holder!!.getView(R.id.iv_header))
                holder.setText(R.id.tv_name,t.userName)
                        .setText(R.id.tv_content,"被" + t.browseNum + "位微信好友浏览")
                        .setText(R.id.tv_money,t.collectTotalMoney + "元")
                if (position > 99){
                    holder.setText(R.id.tv_ordinal,"99+")
                }else{
                    holder.setText(R.id.tv_ordinal,position.toString())
                }
            }
        }

        // The wrapper places the header ahead of the adapter's items, which is why onItemClick
        // subtracts one.
        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter!!)
        headerAndFooterWrapper!!.addHeaderView(inflate)


        recyclerView.layoutManager = LinearLayoutManager(this@TransmitDetailActivity)
        recyclerView.adapter = headerAndFooterWrapper


        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            // Maps the wrapper position to an mData index and opens UserInfoActivity with that
            // user's userId.
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, p: Int) {
                // the header view occupies the first position
                val positon = p - 1
                val bundle = Bundle()
                bundle.putString("userId", mData[positon].userId)
                readyGo(UserInfoActivity::class.java, bundle)
            }
        })
    }

    /**
     * Requests ten share records for the current page of packetId.
     */
    private fun initData() {
        val params = HashMap<String, String>()
        params.put("packetId", packetId)
        params.put("page", page.toString())
        params.put("rows", "10")

        HttpMethods.getInstance().redPacketShareRecord(params, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
            override fun onNext(t: BaseModel<UserList>?) {
                if (t!!.isSuccess) {
                    // Page 1 empties mData before the new records are added; later pages append to
                    // it. Either way the records also go to the base class's success callback.
                    if (page == 1){
                        mData.clear()
                        pullToRefreshSuccess(t.data.list)
                    }else{
                        loadMoreSuccess(t.data.list)
                    }

                    mData.addAll(t.data.list)

                    // Both the wrapper and the inner adapter are notified once the wrapper exists.
                    if (headerAndFooterWrapper != null) {
                        headerAndFooterWrapper!!.notifyDataSetChanged()
                        commonAdapter?.notifyDataSetChanged()
                    }
                } else {
                    // Failed responses and errors both report to the base class, choosing refresh
                    // or load-more failure by page.
                    if (page == 1){
                        pullToRefreshFail()
                    }else{
                        loadMoreFail()
                    }

                }
            }

            override fun onError(throwable: Throwable?) {
                if (page == 1){
                    pullToRefreshFail()
                }else{
                    loadMoreFail()
                }
            }
        }, false))
    }

    var isSharing = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    /**
     * Returns false; onEventComming has nothing to handle.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * This layout provides iv_left, bt_transmit, recyclerView and tv_describe through the
     * synthetic import.
     */
    override fun getContentLayoutId(): Int = R.layout.activity_transmit_detail

}
