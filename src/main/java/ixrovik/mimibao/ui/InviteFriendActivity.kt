/*
 * Shows a header with a live summary and share or open-agent buttons above a paged list of
 * RedPacket rows loaded from the server. init builds the header view first, then the adapter that
 * wraps it as a header row, then requests the first page. Each later page request goes through
 * loadData and initData, which use the inherited page and rows values. Which header buttons show
 * depends on userType: first taken from the intent extras, then refreshed from the user-info call
 * on every resume. onActivityResult forwards share results from the QQ and Weibo SDKs to the
 * ShareFragment that started them.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.Tencent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import kotlinx.android.synthetic.main.activity_invite_friend.*
import kotlinx.android.synthetic.main.red_packet_friend_header.view.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.constants.Constants
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.ShareUtils
import ixrovik.mimibao.utils.WBUtils

class InviteFriendActivity : BasePullToRefreshActivity<RedPacket>() {
    private var commonAdapter: CommonAdapter<RedPacket>? = null
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RedPacket>? = null
    /**
     * Holds the inflated header layout, not a LayoutInflater; it stays null until initHeader runs,
     * and onResume uses that to decide whether initUser may touch it.
     */
    private var inflater: View? = null
    private var emptyView: View? = null
    /**
     * The same list instance is handed to commonAdapter, so clearing or adding to it changes what
     * the adapter draws after the next notify.
     */
    private var mData = ArrayList<RedPacket>()
    override fun getContentLayoutId(): Int {
        return R.layout.activity_invite_friend
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
    /**
     * Order matters: initAdapter passes inflater to addHeaderView, so initHeader must run first or
     * the wrapper would get a null header.
     */
    override fun init() {
        super.init()
        // The left icon behaves like the back key, so the caller always gets RESULT_OK either way.
        iv_left.onClick {
            setResult(Activity.RESULT_OK)
            finish()
        }
        initHeader()
        initAdapter()
        initData()
    }
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * The inherited page decides the mode: page 1 replaces the list (refresh), any higher page
     * appends (load more); rows is sent as the page size.
     */
    private fun initData(){
       val map = hashMapOf<String, String>()
        map.put("page", page.toString())
        map.put("rows", rows.toString())
        HttpMethods.getInstance().agentFriendPacket(map,ProgressSubscriber(this,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>>{
            override fun onNext(t: BaseModel<RedPacketList>?) {
                run {
                    if (t!!.isSuccess) {

                        // Only a non-null, non-empty list counts as data; an empty list goes down
                        // the same failure path as an unsuccessful response.
                        if(t.data!!.list!=null&&t.data!!.list.isNotEmpty()){
                            xRefreshView.enableEmptyView(false)
                            if (page == 1) {
                                mData.clear()
                                t.data!!.list?.let { pullToRefreshSuccess(it) }
                            } else {
                                t.data!!.list?.let { loadMoreSuccess(it) }
                            }
                            mData.addAll(t.data!!.list)
                        }else{
                            if (page == 1) {
                                pullToRefreshFail()
                            } else {
                                loadMoreFail()
                            }
                        }
                        // The wrapper is notified first because it is the adapter the RecyclerView
                        // holds; commonAdapter is notified only when the wrapper exists.
                        if (headerAndFooterWrapper != null) {
                            headerAndFooterWrapper!!.notifyDataSetChanged()
                            if (commonAdapter != null) {
                                commonAdapter!!.notifyDataSetChanged()
                            }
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
            // Network errors use the same split, so a failed refresh and a failed load-more each
            // end their own indicator.
            override fun onError(e: Throwable?) {
                run {
                    if (page == 1) {
                        pullToRefreshFail()

                    } else {
                        loadMoreFail()
                    }
                }
            }
        },false))
    }

    private fun initHeader() {
        // Inflated without a parent, because the header wrapper attaches it to the list later.
        inflater = View.inflate(this,R.layout.red_packet_friend_header,null)
        // Fills the header asynchronously. A userType extra of "1" hides rl_title and bt_open and
        // shows bt_ok; any other value, including a missing key, does the reverse. intent.extras
        // must be present or the non-null assertion throws.
        HttpMethods.getInstance().agentPacketFriendMessage(ProgressSubscriber(this,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>>{
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<RedPacket>?) {
                if (t!!.isSuccess){
                    // The title string is built from the response's num and money fields.
                    tv_title.text = "目前长工人数"+t.data!!.num+"人,预计收益"+t.data!!.money+"元"
                    if (intent.extras!!.getString("userType")=="1"){
                        rl_title.visibility = View.GONE
                        inflater!!.bt_ok.visibility = View.VISIBLE
                        inflater!!.bt_open.visibility = View.GONE
                    }else{
                        rl_title.visibility = View.VISIBLE
                        inflater!!.bt_ok.visibility = View.GONE
                        inflater!!.bt_open.visibility = View.VISIBLE
                    }
                }else{
                    toast(t.msg)
                }

            }

            // Errors are ignored, so the header keeps the visibility set in its layout file.
            override fun onError(e: Throwable?) {
            }

        },false))
        /**
         * 开通代理
         */
        inflater!!.bt_open.onClick {
            // The key names here must match the ones SendRedPageActivity reads, so keep their
            // spelling unchanged.
            val bundle = Bundle()
            bundle.putString("latitude",InfoUtils.getLat())
            bundle.putString("longtitude",InfoUtils.getLng())
            readyGo(SendRedPageActivity::class.java,bundle)
        }
        /**
         * 邀请好友
         */
        inflater!!.bt_invite.onClick {
            // The tag "shareFragment" must match the lookup in onActivityResult, which finds this
            // dialog by that tag to forward the QQ result.
            val shareFragment = ShareFragment()
            run {
                val mBundle = Bundle()
                mBundle.putString("type","0")
                // The shared link carries the current user's id as agentId.
                mBundle.putString("shareUrl","https://server.example/xl-interface/home/web/getAgent?agentId="+InfoUtils.getID())
                mBundle.putString("shareTitle",Constants.SHARE_TITLE)
                mBundle.putString("shareContent",Constants.SHARE_CONTENT)
                shareFragment.arguments = mBundle
            }
            shareFragment.show(supportFragmentManager, "shareFragment")
        }
        /**
         * 马上分享
         */
        inflater!!.bt_ok.onClick {
            // Builds the same arguments as bt_invite, so both buttons open an identical share
            // dialog.
            val shareFragment = ShareFragment()
            run {
                val mBundle = Bundle()
                mBundle.putString("type","0")
                mBundle.putString("shareUrl","https://server.example/xl-interface/home/web/getAgent?agentId="+InfoUtils.getID())
                mBundle.putString("shareTitle",Constants.SHARE_TITLE)
                mBundle.putString("shareContent",Constants.SHARE_CONTENT)
                shareFragment.arguments = mBundle
            }
            shareFragment.show(supportFragmentManager, "shareFragment")
        }
    }

    override fun onResume() {
       super.onResume()
        // initUser writes to the header view, so it is skipped until initHeader has created it.
        if (inflater!=null){
            initUser()
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //当调用QQ SDK的分享或登录时，需要在原页面的onActivityResult中实现此方法
        if (requestCode == 10103 || requestCode == 10104) {
            // Assumes the share dialog is still registered under that tag; if it is not, the cast
            // to ShareFragment throws before Tencent is called.
            val fragmentByTag = supportFragmentManager.findFragmentByTag("shareFragment")
            Tencent.onActivityResultData(requestCode, resultCode, data, (fragmentByTag as ShareFragment).iuListener)
        }
        // 重要：发起微博分享请求时，必须在 `onActivityResult` 方法内调用以下方法。
        val mWBUtils = WBUtils.getInstance(this)
        // Runs for every request code, not only the QQ ones, so the Weibo handler sees each
        // result.
        mWBUtils.getWbShareHandler().doResultIntent(data, object : WbShareCallback {
            override fun onWbShareSuccess() {
                toast("分享成功")
                // Only a successful Weibo share increments the share count.
                ShareUtils.addShareNum()
            }

            override fun onWbShareCancel() {
                toast("分享取消")

            }

            override fun onWbShareFail() {
                toast("分享失败")
            }
        })
    }
    /**
     * Applies the same two visibility states as initHeader, but from the server's current userType
     * rather than the intent extra, so a change made while away shows on return.
     */
    private fun initUser() {
        HttpMethods.getInstance().userInfo(InfoUtils.getID(),ProgressSubscriber(this,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>>{
            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess){
                    if (t.data!!.userType=="1"){
                        rl_title.visibility = View.GONE
                        inflater!!.bt_ok.visibility = View.VISIBLE
                        inflater!!.bt_open.visibility = View.GONE
                    }else{
                        rl_title.visibility = View.VISIBLE
                        inflater!!.bt_ok.visibility = View.GONE
                        inflater!!.bt_open.visibility = View.VISIBLE
                    }
                }else{
                    toast(t.msg)
                }
            }

            // Failures are silent, so the header keeps whatever state it already had.
            override fun onError(e: Throwable?) {
            }
        },false))
    }
    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<RedPacket>(this, R.layout.agent_packet_friend_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {
                // Each row shows userName, createTime, money and num; the holder and item are
                // asserted non-null.
                holder!!.setText(R.id.tv_shop_name, t!!.userName)
                    .setText(R.id.tv_date, t.createTime)
                    .setText(R.id.tv_money,"发红包总额:"+t.money+"元")
                    .setText(R.id.tv_num,"发红包次数:"+t.num+"次")
                // The avatar from userHeadimg is loaded into iv_img through the shared Glide
                // helper.
                GlideUtils.getInstance().initImage(this@InviteFriendActivity, t.userHeadimg, holder.getView(R.id.iv_img))

            }
        }
        // Both handlers are empty; returning false from the long-click handler leaves the event
        // unconsumed.
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {

            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })

        // The wrapper puts the header at adapter position 0 and shifts data rows down by one; the
        // RecyclerView is given the wrapper, not commonAdapter.
        headerAndFooterWrapper = HeaderAndFooterWrapper<RedPacket>(commonAdapter)
        headerAndFooterWrapper!!.addHeaderView(inflater)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = headerAndFooterWrapper

    }
    /**
     * Re-requests data using whatever page the base class currently holds; initData then chooses
     * refresh or append from that value.
     */
    override fun loadData() {
        initData()
    }
}
