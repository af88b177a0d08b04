/*
 * Builds a discovery list screen with three independently loaded parts: a banner carousel, a
 * five-column menu grid and a paged list of red packets. init reads the "type" argument, attaches
 * the packet adapter to the RecyclerView, then fires three network requests whose callbacks fill
 * the views when their responses arrive. Packet rows live in mData, which the adapter reads and
 * each successful page response either clears or extends. page and canLoadMore tie the scroll
 * listener to those responses so that only one next-page request is started per response. Taps on
 * banners, menu items, avatars and rows open other screens with extras taken from the loaded
 * models.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.library.banner.BannerLayout
import com.jaeger.ninegridimageview.NineGridImageView
import com.jaeger.ninegridimageview.NineGridImageViewAdapter
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.Serializable

import me.jessyan.autosize.AutoSize

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.BannerAdapter
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.listener.onLoadMoreListener
import ixrovik.mimibao.mvp.model.BannerList
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.mvp.model.PhotoInfo
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.UIHelper
import ixrovik.mimibao.utils.Utils

/**
 * 发现页列表：横幅、菜单与红包列表
 */
class FindListFragment2 : BaseFragment() {


    /**
     * Backing list shared by commonAdapter and the row click handler; click positions index
     * straight into it, so it should only change together with notifyDataSetChanged.
     */
    private var mData = ArrayList<RedPacket>()

    private var commonAdapter: CommonAdapter<RedPacket>? = null

    /**
     * Paging gate: cleared when a next-page request starts and set again only by a non-empty
     * successful response, so scroll events in between cannot start more requests; an empty,
     * failed or errored response leaves it false, which stops paging.
     */
    private var canLoadMore = true
    /**
     * Copied from the fragment arguments in init; "2" selects packetCategory "-2" in the list
     * request, and any other value selects "0".
     */
    private var type = ""
    private var inflater: View? = null

    /**
     * Page number sent with each list request, starting at 1; page 1 replaces mData and higher
     * pages append to it, while rows is sent unchanged as the page size.
     */
    private var page = 1
    private var rows = 10

    /**
     * Order matters: initAdapter attaches commonAdapter before any list response can call
     * notifyDataSetChanged, which would be skipped by the safe call on a null adapter. A missing
     * "type" argument throws here.
     */
    override fun init() {
        type = arguments!!.getString("type")!!
        initAdapter()
        initBanner()
        initHeaderRecyclerViewData()
        initRedPacket()
    }

    /**
     * 加载列表数据
     */
    private fun loadData() {
        initRedPacket()
    }

    /**
     * Requests banners with the argument "0"; a successful non-empty list fills the BannerLayout,
     * an empty one hides the whole rl_banner container, and an unsuccessful result only shows the
     * server message.
     */
    private fun initBanner() {
        HttpMethods.getInstance().banner("0", ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<BannerList>> {
            override fun onError(e: Throwable?) {

            }

            override fun onNext(t: BaseModel<BannerList>?) {
                if (t!!.isSuccess) {
                    if (t.data.list!!.isNotEmpty()) {
                        AutoSize.autoConvertDensityOfGlobal(activity)
                        val bannerAdapter = BannerAdapter(context, t.data.list, true)
                        // position indexes the same list given to BannerAdapter, so the tapped
                        // banner's name and URL become WebActivity's title and content.
                        bannerAdapter.setOnBannerItemClickListener { position ->
                            val intent = Intent()
                            intent.putExtra("title", t.data.list!![position].bannerName)
                            intent.putExtra("content", t.data.list!![position].bannerUrl)
                            intent.setClass(context, WebActivity::class.java)
                            startActivity(intent)
                        }
                        view!!.findViewById<BannerLayout>(R.id.banner).adapter = bannerAdapter
                    } else {
                        view!!.findViewById<RelativeLayout>(R.id.rl_banner).visibility = View.GONE
                    }

                } else {
                    context!!.toast(t.msg)
                }
            }

        }, false))
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {


        // Binds one RedPacket from mData to each find_list_item row.
        commonAdapter = object : CommonAdapter<RedPacket>(context, R.layout.find_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {
                val ivHead = holder!!.getView<ImageView>(R.id.iv_head)
                val tvContent = holder.getView<TextView>(R.id.tv_content)
                val nineGridImageView = holder.getView<NineGridImageView<PhotoInfo>>(R.id.nineGridImageView)
                GlideUtils.getInstance().initCircleImage(context, t!!.userHeadimg, ivHead)
                holder.setText(R.id.tv_nick, t.userName).setText(R.id.tv_title, t.packetTitle)
                // 今天发布的显示时:分，更早的显示月-日
                if (DateUtils.convertDateStr2Millis(t.createTime) - DateUtils.getFirstTimeOfDay() > 0.toLong()) {
                    // A positive difference means createTime is after the start of today.
                    // substring(11, 16) takes five characters after the date and separator, so a
                    // value shaped "yyyy-MM-dd HH:mm:ss" yields "HH:mm", while 5..10 yields
                    // "MM-dd"; both need createTime in that shape.
                    holder.setText(R.id.tv_time, t.createTime.substring(11, 16))
                } else {
                    holder.setText(R.id.tv_time, t.createTime.substring(5, 10))
                }
                /**头像点击*/
                holder.setOnClickListener(R.id.iv_head, View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("userId", t!!.userId)
                    readyGo(UserInfoActivity::class.java, bundle)
                })
                // Both branches set visibility because a recycled holder keeps the previous row's
                // state; the take area shows totalMoney with a yuan suffix whenever
                // packetCollectMoney is not "0".
                if (t!!.packetCollectMoney == "0") {
                    holder.setVisible(R.id.rl_take, false)
                } else {
                    holder.setVisible(R.id.rl_take, true).setText(R.id.tv_take, t.totalMoney + "元")
                }
                holder.setOnClickListener(R.id.rl_take, View.OnClickListener {
                    val bundle = Bundle()
                    // The whole packet travels as a Serializable extra, so the cast throws at
                    // runtime if RedPacket does not implement Serializable.
                    bundle.putSerializable("redPacket", t as Serializable)
                    readyGo(TransmitDetailActivity::class.java, bundle)
                })

                tvContent.text = t.packetContent
                // imgList is required non-null for every row.
                initImage(t.imgList!!, nineGridImageView)
            }
        }

        // Row taps pick the detail screen by the same packetCollectMoney test as the take area:
        // "0" opens RedPacketDetailActivity and anything else TransmitRedPacketDetailActivity;
        // packetStatus is always sent as "0".
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                bundle.putString("packetId", mData[position].packetId)
                bundle.putString("packetStatus", "0")

                if (mData[position].packetCollectMoney == "0") {
                    readyGo(RedPacketDetailActivity::class.java, bundle)
                } else {
                    readyGo(TransmitRedPacketDetailActivity::class.java, bundle)
                }
            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // Each loading callback requests at most one page: the flag is cleared and page advanced
        // before loadData, so from page 1 the next request asks for page 2, and further callbacks
        // wait for that response.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : onLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                if (canLoadMore) {
                    canLoadMore = false
                    page++
                    loadData()
                }
            }

        })
        AutoSize.autoConvertDensityOfGlobal(activity)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = commonAdapter
    }

    /**
     * Inflates find_list_header into the inflater field and starts the menu request; the returned
     * view is not attached to anything in this class.
     */
    private fun initHeaderView(): View {
        inflater = View.inflate(context, R.layout.find_list_header, null)
        initHeaderRecyclerViewData()
        return inflater!!
    }

    /**
     * Only a successful response builds the menu grid; unsuccessful results and errors leave the
     * grid empty without any message.
     */
    private fun initHeaderRecyclerViewData() {
        HttpMethods.getInstance().menuList(ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>> {
            override fun onError(e: Throwable?) {

            }

            override fun onNext(t: BaseModel<MenuList>?) {
                if (t!!.isSuccess) {
                    initHeaderAdapter(t.data.list)
                }
            }

        }, false))
    }

    /**
     * The grid adapter reads list directly, and click positions index into that same list.
     */
    private fun initHeaderAdapter(list: MutableList<Menu>) {
        val headerAdapter = object : CommonAdapter<Menu>(context, R.layout.find_list_header_list_item, list) {
            override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                holder!!.setText(R.id.tv_nick, t!!.menuName)
                val iv = holder.getView<ImageView>(R.id.iv_icon)
                GlideUtils.getInstance().initCircleImage(context, t.menuIcon, iv)
            }
        }
        // Five columns with a 10dp gap converted to pixels; addItemDecoration accumulates, so each
        // call of this method adds another gap to the same RecyclerView.
        view!!.findViewById<RecyclerView>(R.id.recyclerView_header).layoutManager = GridLayoutManager(context, 5)
        view!!.findViewById<RecyclerView>(R.id.recyclerView_header).addItemDecoration(SpacesItemDecoration(Utils.dp2px(10, context), 0))
        view!!.findViewById<RecyclerView>(R.id.recyclerView_header).adapter = headerAdapter
        headerAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val t = list[position]
                // menuType：0 本地页面，1 网页，2 先取详情再打开网页，3/4 商城页面
                when (t!!.menuType) {
                    "0" -> when (t.menuUrl) {
                        "11001" -> {
                            // Within type "0", menuUrl holds a screen code rather than an address:
                            // only "11001" and "11002" are mapped, and any other code, like any
                            // menuType outside "0" to "4", does nothing.
                            readyGo(TaskListActivity::class.java)
                        }
                        "11002" -> {

                            readyGo(NewsActivity::class.java)
                        }
                    }
                    "1" -> {
                        // Type "1" hands menuUrl straight to WebActivity as its content, with an
                        // empty title.
                        val intent = Intent()
                        intent.putExtra("title", "")
                        intent.putExtra("content", t.menuUrl)
                        if (t.menuUrl == "11001") {
                        }
                        intent.setClass(context, WebActivity::class.java)
                        startActivity(intent)
                    }
                    "2" -> {
                        // Type "2" uses menuUrl as a lookup key: the detail response carries the
                        // page address in data.url, opened only on success. The callback parameter
                        // t shadows the tapped menu item.
                        val map = HashMap<String, String>()
                        map["menuUrl"] = t.menuUrl!!
                        HttpMethods.getInstance().menuDetail(map,
                            ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Menu>> {
                                override fun onError(e: Throwable?) {
                                }

                                override fun onNext(t: BaseModel<Menu>?) {
                                    if (t!!.isSuccess) {
                                        val intent = Intent()
                                        intent.putExtra("title", "")
                                        intent.putExtra("content", t.data.url)

                                        intent.setClass(context, WebActivity::class.java)
                                        startActivity(intent)
                                    }
                                }
                            }, false))

                    }
                    "3" -> {
                        // Types "3" and "4" open WebShopActivity with a fixed title and address;
                        // the "type" extra, "1" or "2", tells the two apart.
                        val intent = Intent()
                        intent.putExtra("title", "大额优惠券")
                        intent.putExtra("type", "1")
                        intent.putExtra("content", "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_TAOBAO_PID")
                        intent.setClass(context, WebShopActivity::class.java)
                        startActivity(intent)
                    }
                    "4" -> {
                        val intent = Intent()
                        intent.putExtra("title", "拼多多")
                        intent.putExtra("type", "2")
                        intent.putExtra("content", "https://mobile.yangkeduo.com/duo_cms_mall.html?pid=YOUR_PDD_PID&cpsSign=YOUR_CPS_SIGN&duoduo_type=2")
                        intent.setClass(context, WebShopActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
    }


    /**
     * Builds two parallel lists from imgList: PhotoInfo objects for the grid cells and plain URLs
     * for the full-screen viewer, so the index from an image click points at the same picture in
     * both.
     */
    fun initImage(imgList: MutableList<String>, nineGridImageView: NineGridImageView<PhotoInfo>) {
        val list = ArrayList<PhotoInfo>()
        val photoList = ArrayList<String>()
        if (imgList.isNotEmpty()) {
            for (s in imgList) {
                val photoInfo = PhotoInfo()
                photoInfo.url = s
                list.add(photoInfo)
                photoList.add(s)
            }
            // Visibility is set in both branches because the grid view is reused across rows.
            nineGridImageView.visibility = View.VISIBLE
            nineGridImageView.adapter = object : NineGridImageViewAdapter<PhotoInfo>() {
                override fun onDisplayImage(context: Context, imageView: ImageView, t: PhotoInfo?) {
                    // Each cell is loaded by Glide from its PhotoInfo url.
                    Glide.with(context).load(t!!.url).into(imageView)
                }

                override fun onItemImageClick(context: Context?, index: Int, list: MutableList<PhotoInfo>?) {
                    UIHelper.showPicInPhotoView(context, photoList, index)
                }
            }

            nineGridImageView.setImagesData(list)
        } else {
            nineGridImageView.visibility = View.GONE
        }

    }

    /**
     * Builds the list request from the current page and rows, a fixed type "1", the category
     * chosen by the fragment's type argument, and the latitude and longitude returned by
     * InfoUtils.
     */
    private fun initRedPacket() {
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        map["type"] = "1"

        if (type != "2") {
            map["packetCategory"] = "0"
        } else {
            map["packetCategory"] = "-2"
        }
        map["lat"] = InfoUtils.getLat()
        map["lng"] = InfoUtils.getLng()

        HttpMethods.getInstance().findPacketList(map,
            ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
                override fun onError(e: Throwable?) {
                    canLoadMore = false
                }

                override fun onNext(t: BaseModel<RedPacketList>?) {
                    if (t!!.isSuccess) {
                        if (t.data.list == null || t.data.list.size == 0) {
                            canLoadMore = false
                        } else {
                            // A non-empty page re-enables loading; page 1 clears mData first, so a
                            // reload replaces rows instead of duplicating them.
                            canLoadMore = true
                            if (page == 1)
                                mData.clear()
                            mData.addAll(t.data.list)
                            commonAdapter?.notifyDataSetChanged()
                        }

                    } else {
                        // An unsuccessful result stops paging and shows the server message.
                        canLoadMore = false
                        context!!.toast(t.msg)
                    }
                }

            }, false))
    }

    /**
     * This layout must contain the banner, rl_banner, recyclerView and recyclerView_header ids
     * looked up above.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.fragment_find_list_2
    }

    /**
     * Left empty, and isBindEventBus returns false, so this fragment reacts to no events.
     */
    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }
}
