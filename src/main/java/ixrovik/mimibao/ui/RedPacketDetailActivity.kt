/*
 * Shows one red packet: its header card of author, text, images, links, counts, claim button,
 * collector avatars and an ad banner, then a paged list of forum posts with their comments
 * beneath. The identifier comes from the launching extras, with orderNum taking priority over
 * packetId. initRedPacket fetches the packet into redPacket and calls initAdapter. The first time,
 * initAdapter builds the header and the post list and starts initData; later calls only refresh
 * the claim count and the collector avatars. mData is the shared post list that initData,
 * loadComment and ForumAdapter read and mutate, and share results from the social SDKs come back
 * through onNewIntent and onActivityResult.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaeger.ninegridimageview.NineGridImageView
import com.qq.e.ads.banner.ADSize
import com.qq.e.ads.banner.BannerView
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.Tencent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Collect
import ixrovik.mimibao.mvp.model.Comment
import ixrovik.mimibao.mvp.model.CollectList
import ixrovik.mimibao.mvp.model.ForumList
import ixrovik.mimibao.mvp.model.PhotoInfo
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.ShareUtils
import ixrovik.mimibao.utils.TimerUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WBUtils

class RedPacketDetailActivity:BasePullToRefreshActivity<ForumList.Forum>(){
    /**
     * Filled only by the detail response in initRedPacket; initHeaderView dereferences it with !!,
     * so the header can only be built after that response.
     */
    var redPacket:RedPacket?=null
    private var commonAdapter: CommonAdapter<ForumList.Forum>? = null
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<ForumList.Forum>? = null
    /**
     * The pull-to-refresh base calls this to load a page; it goes straight to the forum list
     * request.
     */
    override fun loadData() {
        initData()
    }

    /**
     * The inflated header view from initHeaderView; initData and initAdapter reach into it with !!
     * to toggle the empty notice and update the claim count.
     */
    var inflate:View?=null
    /**
     * Backing list handed to ForumAdapter by reference, so mutating it here and in loadComment
     * changes what the adapter shows after a notify.
     */
    var mData=ArrayList<ForumList.Forum>()
    /**
     * Starts as the extras identifier and is replaced by the server's packetId once the detail
     * loads, so later report, comment and share actions use the server value.
     */
    var packetId=""

    override fun init() {
        super.init()
        initSound()
        // Prepares the empty-state panel that is shown instead of the content when packetStatus is
        // anything other than "0".
        findViewById<TextView>(R.id.tv_empty).text="此内容被多次举报，无法查看"
        findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.iv_red_packet_report)
        // orderNum wins when present: with orderNum "A1" and packetId "7" this holds "A1" until
        // the detail response replaces it.
        packetId = if(intent.extras.getString("orderNum","").isEmpty()){
            intent.extras.getString("packetId","")
        }else{
            intent.extras.getString("orderNum","")
        }
        // Only status "0" triggers a detail fetch; any other status hides the claim button and
        // shows the empty panel. onResume repeats this same check.
        if (intent.extras.getString("packetStatus","0")=="0"){
            initRedPacket()
            findViewById<RelativeLayout>(R.id.rl_empty).visibility=View.GONE
        }else{
            findViewById<Button>(R.id.bt_ok).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.rl_empty).visibility=View.VISIBLE
        }
        findViewById<ImageView>(R.id.iv_left).onClick { finish() }
        // Report and comment dialogs read packetId at click time, so after the detail has loaded
        // they receive the server id.
        findViewById<ImageView>(R.id.iv_report).onClick {
           val reportDialogFragment=ReportDialogFragment()
            val bundle=Bundle()
            bundle.putString("packetId",packetId)
            reportDialogFragment.arguments=bundle
            reportDialogFragment.show(supportFragmentManager,"reportDialogFragment")
        }
        findViewById<Button>(R.id.bt_comment).onClick {
            val commentFragment=CommentFragment()
            val bundle=Bundle()
            bundle.putString("packetId",packetId)
            commentFragment.arguments=bundle
            commentFragment.show(supportFragmentManager,"commentFragment")
        }
    }
    /**
     * Requests one page of forum posts for this packet, keyed the same way as init: orderNum if
     * present, otherwise packetId.
     */
    fun initData(){
        val map= HashMap<String, String>()
        if (intent.extras.getString("orderNum","").isEmpty()){
            val packetId=intent.extras.getString("packetId","")
            map["packetId"]=packetId
        }else{
            map["orderNum"]=  intent.extras.getString("orderNum","")
        }
        // page and rows come from the pull-to-refresh base, and the base's success and fail
        // callbacks are called according to whether this is page 1.
        map["page"]=page.toString()
        map["rows"]=rows.toString()
        HttpMethods.getInstance().forumList(map,ProgressSubscriber<BaseModel<ForumList>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<ForumList>>{
            override fun onError(throwable: Throwable?) {
                // On a first-page error the header's empty notice is shown; later pages only
                // report a failed load-more.
                if(page==1){
                    inflate!!.findViewById<TextView>(R.id.tv_header_empty).visibility= View.VISIBLE
                    pullToRefreshFail()
                }else{
                    loadMoreFail()
                }
            }

            override fun onNext(t: BaseModel<ForumList>) {
                if (t.isSuccess) {
                    if (t.data.list!=null && !t.data.list.isEmpty()){
                        // A fresh first page clears mData before appending and also calls
                        // initRedPacket again, which reaches the else branch of initAdapter and
                        // refreshes the claim count and avatars.
                        if (page==1){
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                            initRedPacket()
                        }else{
                            loadMoreSuccess(t.data.list)
                        }
                        // Each post's own comment page counter is reset to "1" so the first
                        // loadComment on it replaces the post instead of appending.
                        for (forum in t.data.list) {
                            forum.page="1"
                            mData.add(forum)
                        }
                        // The wrapper and inner adapter exist only after initAdapter's first run;
                        // before that the rows are stored in mData and shown once the adapter is
                        // attached.
                        if (headerAndFooterWrapper!=null) {
                            headerAndFooterWrapper!!.notifyDataSetChanged()
                            if (commonAdapter !=null){
                                commonAdapter!!.notifyDataSetChanged()
                            }
                        }
                        inflate!!.findViewById<TextView>(R.id.tv_header_empty).visibility= View.GONE
                    }else{
                        if(page==1){
                            pullToRefreshFail()
                            inflate!!.findViewById<TextView>(R.id.tv_header_empty).visibility=View.VISIBLE
                        }else{
                            loadMoreFail()
                        }
                    }
                }else{
                    if(page==1){
                        inflate!!.findViewById<TextView>(R.id.tv_header_empty).visibility=View.VISIBLE
                        pullToRefreshFail()
                    }else{
                        loadMoreFail()
                    }
                }
            }
        },false))
    }
    /**
     * Fetches the packet detail; on success it stores redPacket, takes the server packetId and
     * hands off to initAdapter, while failures only toast the server message.
     */
    private fun initRedPacket(){
        val map= HashMap<String,String>()
        if (intent.extras.getString("orderNum","").isEmpty()){
            val packetId=intent.extras.getString("packetId")
            map["packetId"]=packetId
        }else{
            map["orderNum"]=  intent.extras.getString("orderNum","")
        }

        HttpMethods.getInstance().redPacketDetail(map,ProgressSubscriber<BaseModel<RedPacket>>(this,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>>{
            override fun onError(throwable: Throwable?) {
            }

            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<RedPacket>) {
                if (t.isSuccess) {
                    redPacket=t.data
                    packetId=redPacket!!.packetId
                    initAdapter()
                }else{
                    toast(t.msg)
                }
            }
        },false))
    }
    private fun initImage(imgList:List<String>,inflate:View) {
        val list = ArrayList<PhotoInfo>()
        val imageAdapter:ImageAdapter
        val images= ArrayList<String>()
        if (imgList.isNotEmpty()){
            for (i in imgList){
                val photoInfo=PhotoInfo()
                photoInfo.url=i
                list.add(photoInfo)
                images.add(i)
            }
            inflate.findViewById<NineGridImageView<PhotoInfo>>(R.id.nineGridImageView).visibility= View.VISIBLE
            imageAdapter= ImageAdapter(images)
            inflate.findViewById<NineGridImageView<PhotoInfo>>(R.id.nineGridImageView).adapter = imageAdapter
            inflate.findViewById<NineGridImageView<PhotoInfo>>(R.id.nineGridImageView).setImagesData(list)
        }else{
            inflate.findViewById<NineGridImageView<PhotoInfo>>(R.id.nineGridImageView).visibility= View.GONE
        }
    }

    /**
     * Builds the post list on the first call and afterwards only refreshes header data, so
     * repeated detail responses never rebuild the adapter.
     */
    @SuppressLint("SetTextI18n")
    private fun initAdapter() {

        if (commonAdapter==null) {
            // ForumAdapter receives this activity, which gives it access to members such as
            // loadComment and position.
            commonAdapter = ForumAdapter(this,this,R.layout.comment_list_item, mData)
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
            // initHeaderView needs redPacket set, which holds here because this method is reached
            // only from the detail response.
            headerAndFooterWrapper!!.addHeaderView(initHeaderView())
            findViewById<RecyclerView>(R.id.recyclerView).adapter=commonAdapter

            // The first post page is requested only once the header exists, because initData's
            // callbacks touch the header view.
            initData()

            commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {

                    return false
                }

                override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                    val commentFragment=CommentFragment()
                    val bundle=Bundle()
                    bundle.putString("packetId",packetId)
                    // the header view occupies the first position
                    val index=position-1
                    // The nickname and forumId of the tapped post go to CommentFragment along with
                    // commentId "0".
                    bundle.putString("userName",mData[index].userNickname)
                    bundle.putString("commentId","0")
                    bundle.putString("forumId",mData[index].forumId)

                    commentFragment.arguments=bundle
                    commentFragment.show(supportFragmentManager,"commentFragment")
                }
            })
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this)
            // The RecyclerView ends up showing the wrapper, which puts the header above the
            // ForumAdapter rows.
            findViewById<RecyclerView>(R.id.recyclerView).adapter=headerAndFooterWrapper
        }else{
            // Count text is built as collected/total, e.g. packetCollectNum "3" and packetNum "10"
            // give 领取3/10个.
            inflate!!.findViewById<TextView>(R.id.tv_money_describe).text="领取"+redPacket!!.packetCollectNum+"/"+redPacket!!.packetNum+"个"
            initHeader(redPacket!!.packetNum.toInt())

        }
    }
    /**
     * Index in mData of the post whose comments loadComment fills in; it must be set to that
     * post's index before loadComment is called.
     */
    var position=-1
    /**
     * Loads ten comments for one post using the post's own page counter and merges them into mData
     * at position.
     */
    fun loadComment(forum:ForumList.Forum){
        val map= HashMap<String,String>()
        map["forumId"]=forum.forumId
        map["page"]=forum.page
        map["rows"]="10"
        HttpMethods.getInstance().forumCommentList(map,ProgressSubscriber<BaseModel<ForumList.Forum>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<ForumList.Forum>>{
            override fun onNext(t: BaseModel<ForumList.Forum>) {
                if (t.isSuccess) {
                    // Page 1 replaces the whole post with the server's copy; later pages append
                    // the new comments to the existing list.
                    if (forum.page.toInt()==1) {
                        mData.removeAt(position)
                        mData.add(position, t.data)
                    }else{
                        val temp=ArrayList<Comment>()
                        temp.addAll(mData[position].list)
                        temp.addAll(t.data.list)
                        mData[position].list.clear()
                        mData[position].list.addAll(temp)
                    }

                    // A full page of 10 marks that more may exist. Example: page "1" returns 10,
                    // so isMore is true and page becomes "2"; page "2" returns 3, which are
                    // appended, isMore becomes false and page becomes "3".
                    mData[position].isMore = t.data.list.size>= 10

                    mData[position].page=(forum.page.toInt()+1).toString()

                    if (headerAndFooterWrapper != null) {
                        headerAndFooterWrapper!!.notifyDataSetChanged()
                        if (commonAdapter!= null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    }
                }else{
                    toast(t.msg)
                }
            }
            override fun onError(throwable: Throwable?) {
            }
        },false))

    }
    /**
     * Inflates and fills the header card from redPacket and wires its click actions; it also sets
     * the claim button, which belongs to the activity layout rather than the header.
     */
    @SuppressLint("SetTextI18n")
    private fun initHeaderView(): View {
        inflate=View.inflate(this,R.layout.red_packet_detail_header,null)

        GlideUtils.getInstance().initCircleImage(this,redPacket!!.userHeadimg,inflate!!.findViewById(R.id.iv_header))
        inflate!!.findViewById<TextView>(R.id.tv_name).text=redPacket!!.userName
        inflate!!.findViewById<TextView>(R.id.tv_time).text=redPacket!!.createTime
        inflate!!.findViewById<TextView>(R.id.tv_title).text=redPacket!!.packetTitle
        inflate!!.findViewById<TextView>(R.id.tv_share).text="分享"+redPacket!!.forwardingNum
        // The link and address rows are shown only when their fields are non-empty, but their
        // click listeners are attached either way.
        if (redPacket!!.packetBannerUrl.isNotEmpty()){
            inflate!!.findViewById<RelativeLayout>(R.id.rl_link).visibility=View.VISIBLE
            inflate!!.findViewById<TextView>(R.id.tv_link).text=redPacket!!.packetBannerTitle
        }
        if (redPacket!!.packetAddressRecommend.isNotEmpty()){
            inflate!!.findViewById<RelativeLayout>(R.id.rl_address).visibility=View.VISIBLE
            inflate!!.findViewById<TextView>(R.id.tv_location).text=redPacket!!.packetAddressRecommend
        }
        inflate!!.findViewById<RelativeLayout>(R.id.rl_link).onClick {
            val intent= Intent()
            intent.action="android.intent.action.VIEW"
            intent.data= Uri.parse(redPacket!!.packetBannerUrl)
            Utils.jumpWeb(intent,this)
        }
        inflate!!.findViewById<RelativeLayout>(R.id.rl_address).onClick {
            val bundle=Bundle()
            bundle.putSerializable("redPacket",redPacket)
            readyGo(NavigationActivity::class.java,bundle)
        }
        // Opens the list of people who collected, passing the same orderNum-or-packetId key the
        // requests use.
        inflate!!.findViewById<RelativeLayout>(R.id.rl_header).onClick {
            val bundle=Bundle()
            if (intent.extras.getString("orderNum","").isEmpty()){
                bundle.putString("packetId",intent.extras.getString("packetId",""))
            }else{
                bundle.putString("orderNum",  intent.extras.getString("orderNum",""))

            }

            readyGo(RedPacketDrawListActivity::class.java,bundle)
        }
        inflate!!.findViewById<TextView>(R.id.tv_content).text=redPacket!!.packetContent
        inflate!!.findViewById<TextView>(R.id.tv_look).text="浏览"+redPacket!!.pageView
        inflate!!.findViewById<TextView>(R.id.tv_comment).text="评论"+redPacket!!.commentNum
        inflate!!.findViewById<TextView>(R.id.tv_money_describe).text="领取"+redPacket!!.packetCollectNum+"/"+redPacket!!.packetNum+"个"
        // Requests collector avatars with rows equal to the packet size so one page can hold every
        // slot.
        initHeader(redPacket!!.packetNum.toInt())
        initImage(redPacket!!.imgList,inflate!!)
        // Button states: already collected shows 已领取 disabled; not collected with all slots taken
        // shows 红包已被领取完 disabled. Counts are strings parsed with toInt, so "5" of "5" selects the
        // exhausted state.
        if (!redPacket!!.isCollect) {
            if (redPacket!!.packetCollectNum.toInt() == redPacket!!.packetNum.toInt()) {
                findViewById<Button>(R.id.bt_ok).text = "红包已被领取完"
                findViewById<Button>(R.id.bt_ok).textColor = Color.parseColor("#9b9697")
                findViewById<Button>(R.id.bt_ok).backgroundColor = Color.parseColor("#f9f4f5")
                findViewById<Button>(R.id.bt_ok).isEnabled = false
            }else{
                // Otherwise the button starts disabled and gets enabled only when the timer
                // reports onCompleted, updating its label on each onNext.
                findViewById<Button>(R.id.bt_ok).text = "4秒后可领取"
                findViewById<Button>(R.id.bt_ok).textColor = Color.parseColor("#9b9697")
                findViewById<Button>(R.id.bt_ok).backgroundColor = Color.parseColor("#f9f4f5")
                findViewById<Button>(R.id.bt_ok).isEnabled = false
                TimerUtils(4,1).start(object : TimerUtils.TimeListener{
                    override fun onNext(time: Int) {
                        findViewById<Button>(R.id.bt_ok).text = time.toString() + "秒后可领取"
                    }

                    override fun onCompleted() {
                        findViewById<Button>(R.id.bt_ok).text = "领取红包"
                        findViewById<Button>(R.id.bt_ok).textColor = Color.parseColor("#ffffff")
                        findViewById<Button>(R.id.bt_ok).backgroundColor = Color.parseColor("#f24f55")
                        findViewById<Button>(R.id.bt_ok).isEnabled = true
                    }
                })
            }
        }else{
            findViewById<Button>(R.id.bt_ok).text = "已领取"
            findViewById<Button>(R.id.bt_ok).textColor = Color.parseColor("#9b9697")
            findViewById<Button>(R.id.bt_ok).backgroundColor = Color.parseColor("#f9f4f5")
            findViewById<Button>(R.id.bt_ok).isEnabled = false
        }


        // Tapping the author's avatar opens their profile only when it is not the current user's
        // own id.
        inflate!!.findViewById<ImageView>(R.id.iv_header).onClick {
            if (InfoUtils.getID()!=redPacket!!.userId) {
                val bundle = Bundle()
                bundle.putString("userId", redPacket!!.userId)
                readyGo(UserInfoActivity::class.java, bundle)
            }
        }
        // The click listener is attached even while the button is disabled; it fires only after
        // the countdown enables it.
        findViewById<Button>(R.id.bt_ok).onClick(RedPacketClickListener(this))
        inflate!!.findViewById<RelativeLayout>(R.id.rl_comment).onClick {
            val commentListFragment=CommentListFragment()
                    .apply {
                        val bundle=Bundle()
                        bundle.putString("packetId",this@RedPacketDetailActivity.packetId)
                        arguments=bundle
                    }
            commentListFragment.show(supportFragmentManager,"commentListFragment")
        }
        inflate!!.findViewById<RelativeLayout>(R.id.rl_share).onClick {
            // The packet id is saved before sharing and cleared again in onDestroy.
            InfoUtils.savePacketId(packetId)
            // The share dialog uses the tag "shareFragment", which onActivityResult relies on to
            // find it again for QQ results.
            val shareFragment=ShareFragment().apply {
                val bundle=Bundle()
                bundle.putString("type","0")
                bundle.putString("shareUrl","https://server.example/xl-interface/home/web/share?packetId="+this@RedPacketDetailActivity.packetId+"&agentId="+InfoUtils.getID())
                bundle.putString("packetId",this@RedPacketDetailActivity.packetId)
                bundle.putString("agentId",InfoUtils.getID())
                bundle.putString("shareTitle",this@RedPacketDetailActivity.redPacket!!.packetTitle)
                bundle.putString("shareContent",this@RedPacketDetailActivity.redPacket!!.packetContent)
                arguments=bundle
            }
            shareFragment.show(supportFragmentManager,"shareFragment")
        }
        // Opens the code screen with the same share link, title and content used for sharing.
        inflate!!.findViewById<RelativeLayout>(R.id.rl_code).onClick {
            val bundle=Bundle()
            bundle.putString("shareUrl","https://server.example/xl-interface/home/web/share?packetId="+packetId+"&agentId="+InfoUtils.getID())
            bundle.putString("shareTitle",redPacket!!.packetTitle)
            bundle.putString("shareContent",redPacket!!.packetContent)
            bundle.putString("packetId",packetId)
            readyGo(CreateCodeActivity::class.java,bundle)
        }
        fetchAd(this)
        return inflate!!
    }
    /**
     * Adds a banner ad view to the header's banner container and starts loading it; the activity
     * parameter is not read.
     */
    private fun fetchAd(activity:Activity){
        val bannerView= BannerView(this, ADSize.BANNER,"YOUR_AD_APP_ID","YOUR_AD_POS_ID")
        bannerView.setRefresh(30)
        bannerView.setADListener( RedPacketDetailAdListener())
        inflate!!.findViewById<RelativeLayout>(R.id.rl_banner).addView(bannerView)
        bannerView.loadAD()
    }
    /**
     * Loads the first page of collectors for the avatar strip, sized by rows.
     */
    private fun initHeader(rows:Int){
        val map= HashMap<String,String>()
        if (intent.extras.getString("orderNum","").isEmpty()){
            val packetId=intent.extras.getString("packetId","")
            map["packetId"]=packetId
        }else{
            map["orderNum"]=  intent.extras.getString("orderNum","")
        }
        map["page"]="1"
        map["rows"]=rows.toString()
        HttpMethods.getInstance().packetCollect(map,ProgressSubscriber<BaseModel<CollectList>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<CollectList>>{
            override fun onError(throwable: Throwable?) {
                toast("网络异常、请稍后再试")
            }

            override fun onNext(t: BaseModel<CollectList>) {

                if (t.isSuccess) {
                    // An empty or null collector list leaves the strip as it was, and no adapter
                    // is created.
                    if (t.data.list!=null && !t.data.list.isEmpty()){
                        initHeaderAdapter(t.data.list)
                    }

                }else{
                    toast(t.msg)
                }
            }
        },false))
    }
    /**
     * Builds a fresh adapter over the given list for each call, so every refresh replaces the
     * avatar strip.
     */
    private fun initHeaderAdapter(list: List<Collect>){

        val linearLayoutManager=LinearLayoutManager(this)
        // Horizontal layout so the avatars form a single row inside the header.
        linearLayoutManager.orientation= LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recyclerView_header).layoutManager=linearLayoutManager
        val commonAdapter=object :CommonAdapter<Collect>(this,R.layout.red_packet_header_list,list){
            override fun convert(holder: ViewHolder?, t: Collect?, position: Int) {
                val imageView=holder!!.getView<ImageView>(R.id.iv_header1)
                GlideUtils.getInstance().initCircleImage(this@RedPacketDetailActivity,t!!.userHeadimg,imageView)
            }

        }
        commonAdapter.setOnItemClickListener(object :MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            // Tapping any avatar opens the full collector list; the tapped position is not used.
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle=Bundle()
                if (intent.extras.getString("orderNum","").isEmpty()){
                    bundle.putString("packetId",intent.extras.getString("packetId",""))
                }else{
                    bundle.putString("orderNum",  intent.extras.getString("orderNum",""))

                }

                readyGo(RedPacketDrawListActivity::class.java,bundle)

            }
        })
        findViewById<RecyclerView>(R.id.recyclerView_header).adapter=commonAdapter
    }
    override fun getContentLayoutId(): Int {
        return R.layout.activity_red_packet_detail
    }
    /**
     * Sound played by playSound; it is loaded in init and released in onDestroy.
     */
    private var soundPool: SoundPool? = null
    private var soundID:Int=0
    /**
     * SoundPool.Builder needs API 21, which the lint suppression covers.
     */
    @SuppressLint("NewApi")
    private fun initSound(){
        soundPool = SoundPool.Builder().build()
        // load returns an id right away but decodes asynchronously, so play may be silent if it
        // runs before loading finishes.
        soundID =soundPool!!.load(this,R.raw.money,1)
    }
    /**
     * Plays the loaded sound once at the current music-stream volume as a fraction of the maximum,
     * e.g. volume 6 of 15 gives 0.4 on both channels.
     */
    fun playSound(){
        //获取声音管理器
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        //获取一个声音的最大音量
        val audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        //获取当前的音量
        val current = am.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        //音量大小在0-1之间
        val volumn = current / audioMaxVolume
        //播放声音
        soundPool!!.play(soundID,volumn,volumn,
                0,       //次序--默认为0
                1,      //是否重复--默认为0, 若为-1则永远重复
                1f)      //播放速率--1.0 为原始速率
    }

    /**
     * Subscribes to the event bus; only event code 2 is handled, and it reloads posts from page 1.
     */
    override fun isBindEventBus(): Boolean =true
    override fun onEventComming(eventCenter: EventCenter<*>) {
        when (eventCenter.eventCode) {
            2 -> {
                page=1
                initData()
            }
        }
    }

    /**
     * Weibo returns share results through a new intent; a success also increments the share count
     * through ShareUtils.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val wbShareHandler = WBUtils.getInstance(this).wbShareHandler
        wbShareHandler.doResultIntent(intent,
                object : WbShareCallback {
                    override fun onWbShareSuccess() {
                        toast("分享成功")
                        ShareUtils.addShareNum()
                    }

                    override fun onWbShareFail() {
                        toast("分享失败")
                    }

                    override fun onWbShareCancel() {
                        toast("分享取消")
                    }
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QQ share and QZone share request codes
        if (requestCode == 10103 || requestCode == 10104) {
            // The cast assumes the share dialog is still attached under the tag set in the share
            // click handler.
            val shareFragment = supportFragmentManager.findFragmentByTag("shareFragment")
            Tencent.onActivityResultData(requestCode, resultCode, data, (shareFragment as ShareFragment).iuListener)
        }
        // Every result, including the QQ ones, is also offered to the Weibo handler.
        val wbShareHandler = WBUtils.getInstance(this).wbShareHandler
        wbShareHandler.doResultIntent(data,
                object : WbShareCallback {
                    override fun onWbShareSuccess() {
                        toast("分享成功")
                        ShareUtils.addShareNum()
                    }

                    override fun onWbShareFail() {
                        toast("分享失败")
                    }

                    override fun onWbShareCancel() {
                        toast("分享取消")
                    }
                })
    }
    /**
     * Clears the saved packet id, releases the sound pool, and sets RESULT_OK as this screen's
     * result for the caller.
     */
    override fun onDestroy() {
        super.onDestroy()
        InfoUtils.savePacketId("")
        soundPool?.release()
        setResult(RESULT_OK)
    }

    /**
     * This runs after init on first start, so a status "0" packet is fetched twice; the second
     * response takes initAdapter's refresh branch instead of rebuilding.
     */
    override fun onResume() {
        super.onResume()
        if (intent.extras.getString("packetStatus","0")=="0"){
            initRedPacket()
            findViewById<RelativeLayout>(R.id.rl_empty).visibility=View.GONE
        }else{
            findViewById<Button>(R.id.bt_ok).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.rl_empty).visibility=View.VISIBLE
        }
    }
}
