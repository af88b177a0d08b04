/*
 * Shows one user's profile as a header view (avatar, background, name, fan and following counts, a
 * follow toggle) above a paged list of that user's red packets. init builds the adapter chain and
 * header first, because the profile and list callbacks write into views that initHeaderView
 * inflates. The list adapter reads mData, which initData replaces on page 1 and extends on later
 * pages, using the page and rows held by the base class. isFollow carries the follow state from
 * the profile load through each toggle in attention.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jaeger.ninegridimageview.NineGridImageView
import com.jaeger.ninegridimageview.NineGridImageViewAdapter
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.PhotoInfo
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.UIHelper

/**
 * 用户详情
 */
class UserInfoActivity : BasePullToRefreshActivity<RedPacket>() {
    /**
     * Reruns the packet query for the current page; the page-1 check inside initData decides
     * whether the result replaces or extends the list.
     */
    override fun loadData() {
        initData()
    }

    /**
     * initAdapter hands this list to the adapter, and initData only clears and appends to it
     * rather than reassigning it.
     */
    private var mData=ArrayList<RedPacket>()
    private var commonAdapter: CommonAdapter<RedPacket>? = null
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RedPacket>? = null
    /**
     * Root of the header view. It is null until initHeaderView runs, and every !! on it in the
     * network callbacks relies on initAdapter running before initUserInfo in init.
     */
    private var inflate: View? = null
    /**
     * Set from the profile response and flipped after each successful attention call; it picks
     * which label the toggle shows next.
     */
    private var isFollow=false



    /**
     * The order matters: initAdapter creates the header that initUserInfo fills, then initData
     * requests the first page.
     */
    override fun init() {
        super.init()
        initAdapter()
        initUserInfo()
        initData()

    }

    /**
     * Builds the query from a fixed type, the base class's page and rows, and the "userId" extra.
     * The !! calls throw if the activity was started without that extra.
     */
    private fun initData() {
        val map= HashMap<String,String>()
        map["type"]="8"
        map["page"]="$page"
        map["rows"]="$rows"
        map["packetUserId"]=intent.extras!!.getString("userId")!!
        HttpMethods.getInstance().findPacketList(map,
                ProgressSubscriber<BaseModel<RedPacketList>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>>{
                    override fun onNext(t: BaseModel<RedPacketList>) {
                        if (t.isSuccess){
                            val list=t.data.list

                            // A null or empty list counts as a failure. On page 1 it ends the
                            // refresh, on later pages it ends load-more, and mData is left
                            // unchanged.
                            if (list==null||list.size==0){
                                if (page==1){
                                    pullToRefreshFail()
                                }else{
                                    loadMoreFail()
                                }
                            }else{
                                // Example: page 1 returns 5 packets, so mData is cleared and then
                                // holds 5. Page 2 returns 5 more, which are appended for a total
                                // of 10.
                                if (page==1){
                                    mData.clear()
                                    pullToRefreshSuccess(list)
                                }else{
                                    loadMoreSuccess(list)
                                }
                                // The base class's success hooks get the new list before it is
                                // added to mData.
                                mData.addAll(list)
                                // Both the header wrapper and the inner adapter are notified so
                                // that the rows below the header rebind.
                                if (headerAndFooterWrapper!=null){
                                    headerAndFooterWrapper!!.notifyDataSetChanged()
                                    commonAdapter?.notifyDataSetChanged()
                                }
                            }

                        }else{
                            toast(t.msg)
                            if (page==1){
                                pullToRefreshFail()
                            }else{
                                loadMoreFail()
                            }
                        }
                    }

                    // Network or parsing errors end the refresh or load-more just like a failed
                    // response, but no message is shown.
                    override fun onError(throwable: Throwable?) {
                        if (page==1){
                            pullToRefreshFail()
                        }else{
                            loadMoreFail()
                        }
                    }

                },false ))
    }

    /**
     * Loads the profile once into the header. Errors are ignored, and a failed response only shows
     * its message as a toast.
     */
    private fun initUserInfo() {
        HttpMethods.getInstance().userInfo(intent.extras!!.getString("userId")!!,
                ProgressSubscriber<BaseModel<User>>(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                    override fun onError(throwable: Throwable?) {
                    }

                    override fun onNext(t: BaseModel<User>) {
                        if (t.isSuccess){
                            // The same head image URL feeds both the circular avatar and the
                            // background image.
                            GlideUtils.getInstance().initCircleImage(this@UserInfoActivity,t.data.userHeadimg,
                                    inflate!!.findViewById<ImageView>(R.id.iv_header))
                            GlideUtils.getInstance().initImage(this@UserInfoActivity,t.data.userHeadimg,
                                    inflate!!.findViewById<ImageView>(R.id.iv_bg))
                            // The starting label and isFollow come from the server's follow flag.
                            if (t.data.isFollow){
                                isFollow=true
                                inflate!!.findViewById<TextView>(R.id.tv_attention).text="取消关注"
                            }else{
                                isFollow=false
                                inflate!!.findViewById<TextView>(R.id.tv_attention).text="+关注"
                            }
                            inflate!!.findViewById<TextView>(R.id.tv_name).text=t.data.userName
                            inflate!!.findViewById<TextView>(R.id.tv_fans).text=t.data.fansNum
                            inflate!!.findViewById<TextView>(R.id.tv_attention_num).text=t.data.followNum

                        }else{
                            toast(t.msg)
                        }
                    }
                },false))
    }

    /**
     * Wires the packet row adapter, wraps it with a single header, and attaches it to the
     * RecyclerView.
     */
    private fun initAdapter() {
        commonAdapter=object :CommonAdapter<RedPacket>(this, R.layout.user_info_packet_item,mData){
            override fun convert(holder: ViewHolder, t: RedPacket, position: Int) {

                // createTime is sliced by position. For a string shaped yyyy-MM-dd, characters 8–9
                // give the day and 5–6 give the month. A string shorter than 10 characters throws
                // here.
                holder.setText(R.id.tv_day,t.createTime.substring(8,10)).setText(R.id.tv_month,t.createTime.substring(5,7)+"月")
                        .setText(R.id.tv_title,t.packetTitle).setText(R.id.tv_content,t.packetContent)
                //图片九宫格
                val nineGridImageView = holder.getView<NineGridImageView<PhotoInfo>>(R.id.ngl_mutilImage)
                val imgList=t.imgList
                initImage(imgList, nineGridImageView)

                // The take button shows unless packetCollectMoney is exactly "0".
                if (t.packetCollectMoney=="0"){
                    holder.setVisible(R.id.tv_take,false)
                }else{
                    holder.setVisible(R.id.tv_take,true)
                }

                // The whole packet is passed serialized to TransmitDetailActivity.
                holder.setOnClickListener(R.id.tv_take, View.OnClickListener {
                    val bundle=Bundle()
                    bundle.putSerializable("redPacket",t)
                    readyGo(TransmitDetailActivity::class.java,bundle)
                })
            }

        }
        // Adapter positions count the one header as position 0, so position-1 indexes mData. For
        // example, the first packet is at position 1, which reads mData[0].
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle=Bundle()
                bundle.putString("packetId",mData[position-1].packetId)
                bundle.putString("packetStatus","0")
                // When packetCollectMoney is "0", the user goes to RedPacketDetailActivity,
                // otherwise to TransmitRedPacketDetailActivity. Both get a fixed packetStatus of
                // "0".
                if (mData[position-1].packetCollectMoney=="0"){
                    readyGo(RedPacketDetailActivity::class.java,bundle)
                }else{
                    readyGo(TransmitRedPacketDetailActivity::class.java,bundle)
                }
            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this)
        // The header is added before the wrapper is set as the adapter, so it is in place when the
        // RecyclerView first binds.
        headerAndFooterWrapper = HeaderAndFooterWrapper<RedPacket>(commonAdapter)
        headerAndFooterWrapper!!.addHeaderView(initHeaderView())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper
    }

    /**
     * Inflates the header with no parent, stores it in inflate for later updates, and wires its
     * click targets.
     */
    private fun initHeaderView():View{
        inflate= View.inflate(this, R.layout.user_info_header, null)
        inflate!!.findViewById<RelativeLayout>(R.id.rl_attention).onClick {
            attention()
        }
        inflate!!.findViewById<ImageView>(R.id.iv_left).onClick {
            finish()
        }
        inflate!!.findViewById<RelativeLayout>(R.id.rl_fans).onClick {
            val bundle=Bundle()
            // The fans and following screens both receive the same userId extra this screen was
            // opened with.
            bundle.putString("userId",intent.extras!!.getString("userId"))
            readyGo(FansActivity::class.java,bundle)
        }
        inflate!!.findViewById<RelativeLayout>(R.id.rl_attention_num).onClick {
            val bundle=Bundle()
            bundle.putString("userId",intent.extras!!.getString("userId"))
            readyGo(AttentionActivity::class.java,bundle)
        }
        return inflate!!
    }

    /**
     * The same call is used to follow and to unfollow. On success the label is flipped locally
     * from isFollow, not read from the response.
     */
    private fun attention() {
        HttpMethods.getInstance().attentionUser(intent.extras!!.getString("userId")!!,
                ProgressSubscriber<BaseModel<User>>(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                    override fun onError(throwable: Throwable?) {
                    }

                    override fun onNext(t: BaseModel<User>) {
                        if (t.isSuccess){
                            if (isFollow){
                                inflate!!.findViewById<TextView>(R.id.tv_attention).text="+关注"
                            }else{
                                inflate!!.findViewById<TextView>(R.id.tv_attention).text="取消关注"
                            }
                            isFollow=!isFollow

                        }else{
                            toast(t.msg)
                        }
                    }
                },false))
    }

    /**
     * Turns URLs into PhotoInfo items for the grid and keeps a parallel URL list for the
     * full-screen viewer. A clicked index therefore maps to the same URL in list1. An empty list
     * hides the grid. This runs on every row bind, so each bind sets a new grid adapter.
     */
    fun initImage(imgList:List<String>,nineGridImageView:NineGridImageView<PhotoInfo>){
        val list=ArrayList<PhotoInfo>()
        val list1=ArrayList<String>()
        if (imgList.isNotEmpty()) {
            imgList.forEach {
                val photoInfo= PhotoInfo()
                photoInfo.url=it
                list.add(photoInfo)
                list1.add(it)
            }
            nineGridImageView.visibility= View.VISIBLE
            nineGridImageView.adapter=object :NineGridImageViewAdapter<PhotoInfo>(){
                override fun onDisplayImage(context: Context?, imageView: ImageView?, t: PhotoInfo?) {
                     // Each grid cell loads its own URL through Glide.
                     Glide.with(context).load(t!!.url).into(imageView)
                }

                override fun onItemImageClick(context: Context?, index: Int, list: MutableList<PhotoInfo>?) {
                    UIHelper.showPicInPhotoView(context, list1, index)
                }
            }
            nineGridImageView.setImagesData(list)

        }else{
            nineGridImageView.visibility= View.GONE
        }
    }

    override fun getContentLayoutId(): Int {
       return R.layout.activity_user_info
    }

    /**
     * Empty, because isBindEventBus returns false.
     */
    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    /**
     * Tells the base class not to register this screen for events.
     */
    override fun isBindEventBus(): Boolean {
       return false
    }
}
