/*
 * Shows a pull-to-refresh feed of red packets beneath a header that holds an optional banner
 * carousel and a grid of menu shortcuts. init registers with WXUtils and reads the type argument.
 * It then builds the list adapter wrapped with one header view and requests the banner, the menu
 * list and the first page of packets; loadData requests packets again for whatever page the base
 * class has set. The header view is kept in the inflater field, and every callback that touches
 * the header looks up views inside it, so initAdapter must create it before those responses
 * arrive. Packet pages fill mData, which the inner adapter renders and the wrapper shifts down by
 * one header row, while tapping a menu item dispatches on menuType and menuUrl to an activity, web
 * page, game, dialog or mini program.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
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
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import me.jessyan.autosize.AutoSize

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.BannerAdapter
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.http.ProgressSubscriber.SubscriberOnNextListener
import ixrovik.mimibao.mvp.model.BannerList
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.mvp.model.PhotoInfo
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.UIHelper
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils
import ixrovik.mimibao.widget.MyView

class FindListFragment : BasePullToRefreshFragment<RedPacket>() {

    /**
     * Read from the fragment's arguments; "2" maps to packetCategory "-2" in initRedPacket, and
     * any other value maps to "0".
     */
    private var type: String = ""
    private var commonAdapter: CommonAdapter<RedPacket>? = null
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RedPacket>? = null
    /**
     * Backing list shared by commonAdapter and the item click handler; it is cleared only when
     * page 1 returns data, and every page that returns data is appended to it.
     */
    private var mData: ArrayList<RedPacket> = ArrayList()
    /**
     * Root of the inflated header layout, set by initHeaderView; the banner and menu callbacks
     * look up their views inside it with !!, so they throw if it is still null.
     */
    var inflater: View? = null


    /**
     * Called by the base class for refresh and load-more; only the packet list is fetched again,
     * not the banner or the menu.
     */
    override fun loadData() {
        initRedPacket()
    }

    override fun init() {
        WXUtils.rigist(activity)
        type = arguments!!.getString("type", "2")
        // initAdapter runs first because it creates the header view that the banner and menu
        // responses write into. arguments!! above throws when the fragment was created without
        // arguments.
        initAdapter()
        initBanner()
        initHeaderRecyclerViewData()
        initRedPacket()
    }

    // 初始化广告
    private fun initBanner() {
        // Requests banners with the argument "0". A success with a non-empty list shows the
        // carousel container, an empty list hides it, and a non-success result shows the server
        // message as a toast.
        HttpMethods.getInstance()
                .banner(
                        "0",
                        ProgressSubscriber<BaseModel<BannerList>>(context, object : SubscriberOnNextListener<BaseModel<BannerList>> {
                            override fun onNext(t: BaseModel<BannerList>?) {
                                if (t!!.isSuccess) {
                                    if (t.data.list!!.isNotEmpty()) {
                                        // 有轮播图就显示轮播图
                                        inflater!!.findViewById<RelativeLayout>(R.id.rl_banner).visibility = View.VISIBLE
                                        AutoSize.autoConvertDensityOfGlobal(activity)
                                        // 加载轮播图
                                        val adapter = BannerAdapter(context, t.data.list, true)
                                        // it is the clicked slide's index into t.data.list, so the
                                        // WebActivity title and content come from that same banner
                                        // entry.
                                        adapter.setOnBannerItemClickListener {
                                            val intent = Intent()
                                            intent.putExtra("title", t.data.list!![it].bannerName)
                                            intent.putExtra("content", t.data.list!![it].bannerUrl)
                                            intent.setClass(context, WebActivity::class.java)
                                            startActivity(intent)
                                        }
                                        inflater!!.findViewById<BannerLayout>(R.id.banner).setAdapter(adapter)
                                    } else {
                                        inflater!!.findViewById<RelativeLayout>(R.id.rl_banner).visibility = View.GONE
                                    }
                                } else {
                                    context!!.toast(t.msg)
                                }
                            }

                            override fun onError(throwable: Throwable?) {
                            }

                        }, false))
    }

    private fun initAdapter() {
        // Binds one packet per row: avatar, name, title, time, the collect section, text and the
        // image grid.
        commonAdapter = object : CommonAdapter<RedPacket>(context, R.layout.find_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {
                val iv = holder!!.getView<ImageView>(R.id.iv)
                val tvContent = holder.getView<TextView>(R.id.tvContent)
                val nineGrid = holder.getView<NineGridImageView<PhotoInfo>>(R.id.nineGrid)

                GlideUtils.getInstance().initCircleImage(context, t!!.userHeadimg, iv)
                holder.setText(R.id.tvName, t.userName)
                        .setText(R.id.tvTitle, t.packetTitle)
                // 时间转换
                if ((DateUtils.convertDateStr2Millis(t.createTime) - DateUtils.getFirstTimeOfDay() > 0)) {
                    // The difference is positive when createTime falls after the start of today.
                    // For a value laid out as yyyy-MM-dd HH:mm:ss, substring(11, 16) keeps HH:mm
                    // for today's packets and substring(5, 10) keeps MM-dd for older ones; a
                    // string shorter than these ranges throws.
                    holder.setText(R.id.tvTime, t.createTime.substring(11, 16))
                } else {
                    holder.setText(R.id.tvTime, t.createTime.substring(5, 10))
                }

                // 点击头像
                holder.setOnClickListener(R.id.iv, View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("userId", t.userId)
                    readyGo(UserInfoActivity::class.java, bundle)
                })

                // 红包剩余数量金额处理
                if (t.packetCollectMoney == "0") {
                    // A packetCollectMoney of "0" hides the collect section; any other value shows
                    // it with totalMoney followed by the yuan suffix.
                    holder.setVisible(R.id.rl_take, false)
                } else {
                    holder.setVisible(R.id.rl_take, true)
                            .setText(R.id.tvAllMoney, "${t.totalMoney}元")
                }
                // 领红包
                holder.setOnClickListener(R.id.rl_take, View.OnClickListener {
                    val bundle = Bundle()
                    // The whole RedPacket goes in as a Serializable extra, so
                    // TransmitDetailActivity receives the row's object itself rather than an id.
                    bundle.putSerializable("redPacket", t)
                    readyGo(TransmitDetailActivity::class.java, bundle)
                })

                tvContent.text = t.packetContent
                initImage(t.imgList, nineGrid)
            }
        }
        // 列表的点击事件
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // The index is position - 1, matching the single header row the wrapper places
                // above the packets: the first packet, shown at position 1, maps to mData[0].
                bundle.putString("packetId", mData[position - 1].packetId)
                bundle.putString("packetStatus", "0")
                // Same rule as the collect section in convert: "0" opens RedPacketDetailActivity
                // and any other value opens TransmitRedPacketDetailActivity, both with
                // packetStatus "0".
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

        // view!! throws unless the fragment's content view already exists when init runs.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // The wrapper, not commonAdapter, is set on the RecyclerView, so the header scrolls
        // together with the packets.
        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
        // 适配宽度
        AutoSize.autoConvertDensityOfGlobal(activity)

        headerAndFooterWrapper!!.addHeaderView(initHeaderView())
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper
    }

    // 顶部的view
    private fun initHeaderView(): View {
        // Inflated without a parent and handed to the wrapper as its header; the same object is
        // reused by the banner and menu callbacks.
        inflater = View.inflate(context, R.layout.find_list_header, null)
        // 头部recyclerView
        initHeaderRecyclerViewData()
        return inflater!!
    }

    // 请求数据
    private fun initHeaderRecyclerViewData() {
        // Fetches the menu entries; only a success result builds the header grid, and other
        // results or errors leave the header as it is.
        HttpMethods.getInstance()
                .menuList(
                        ProgressSubscriber<BaseModel<MenuList>>(
                                context,
                                object : SubscriberOnNextListener<BaseModel<MenuList>> {
                                    override fun onNext(t: BaseModel<MenuList>?) {
                                        if (t!!.isSuccess) {
                                            initHeaderAdapter(t.data.list)
                                        }
                                    }

                                    override fun onError(throwable: Throwable?) {
                                    }

                                },
                                false
                        )
                )
    }

    /**
     * Configures the header grid from the menu list and drives the MyView indicator, whose end
     * point and moving position both scale against its track width.
     */
    private fun initHeaderAdapter(list: List<Menu>) {
        AutoSize.autoConvertDensityOfGlobal(activity)
        val headerAdapter = object : CommonAdapter<Menu>(context, R.layout.find_list_header_list_item, list) {
            override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                holder!!.setText(R.id.tvName, t!!.menuName)
                val iv = holder.getView<ImageView>(R.id.iv_icon)
                GlideUtils.getInstance().initCircleImage(context, t.menuIcon, iv)
            }
        }

        val recyclerView = inflater!!.findViewById<RecyclerView>(R.id.recyclerView_header)

        // Up to ten entries use a vertical grid of five columns (ten items make two full rows),
        // and the indicator container rl_pb is hidden. More than ten switch to a two-row
        // horizontal grid that scrolls sideways and shows the indicator.
        if (list.size <= 10) {
            inflater!!.findViewById<RelativeLayout>(R.id.rl_pb).visibility = View.GONE
            recyclerView.layoutManager = GridLayoutManager(context, 5)
            recyclerView.addItemDecoration(
                    SpacesItemDecoration(
                            Utils.dp2px(8, context),
                            0
                    )
            )
        } else {
            inflater!!.findViewById<RelativeLayout>(R.id.rl_pb).visibility = View.VISIBLE
            recyclerView.layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.addItemDecoration(
                    SpacesItemDecoration(
                            Utils.dp2px(12, context),
                            0
                    )
            )
        }

        recyclerView.adapter = headerAdapter

        // 测量宽度
        recyclerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // 获取recyclerView宽度
        val measuredWidth = recyclerView.measuredWidth
        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //获取手机宽度
        val screenWidth = wm.defaultDisplay.width

        val width = inflater!!.findViewById<MyView>(R.id.myView).getPbWidth()
        // endWidth scales the track width by the visible fraction: with a track of 100 px, a 1080
        // px screen and a measured width of 2160 px, the result is 100 * 1080 / 2160 = 50. When
        // the grid fits the screen, the full track width is used, and integer division drops any
        // remainder.
        val endWidth: Int = if (measuredWidth <= screenWidth) {
            width
        } else {
            width * screenWidth / measuredWidth
        }
        inflater!!.findViewById<MyView>(R.id.myView).setEndx(endWidth.toFloat())



        // 滚动时移动进度条
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val range = recyclerView.computeHorizontalScrollRange()
                val offset = recyclerView.computeHorizontalScrollOffset()
                // The moved distance is the scrolled fraction of the track width: with width 100,
                // offset 540 and range 2160, it is 100 * 540 / 2160 = 25f.
                val f = (width * offset).toFloat() / range
                inflater!!.findViewById<MyView>(R.id.myView).setMoveDistance(f)
            }
        })


        // item点击事件
        headerAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // position indexes list directly because the header grid has no header row of its
                // own.
                val menu = list[position]
                when (menu.menuType) {
                // 0系统，1h5游戏，2小程序游戏，3优惠券，5商城，6小程序
                    "0" -> {
                        // System entries choose a screen by menuUrl; a code not listed here does
                        // nothing.
                        when (menu.menuUrl) {
                            "11001" -> {
                                readyGo(TaskListActivity::class.java)
                            }
                            "11002" -> {
                                readyGo(NewsActivity::class.java)
                            }
                            "11004" -> {
                                readyGo(PunchCardActivity::class.java)
                            }
                            "11005" -> {
                                // Level "1" gets a dialog whose OK opens BuyVipActivity and whose
                                // cancel does nothing; any other level goes straight to
                                // PrepaidRefillActivity.
                                if (InfoUtils.getVipLevel() == "1") {
                                    // 普通用户
                                    val fragment = MyDialogFragment()
                                    fragment.setContent("话费补贴仅为会员福利、充值会员即可享受")
                                    fragment.show(childFragmentManager, "myDialogFragment")
                                    fragment.setClickListener(object : MyDialogFragment.ClickListener {
                                        override fun okClick() {
                                            readyGo(BuyVipActivity::class.java)
                                        }

                                        override fun cancelClick() {
                                        }

                                    })
                                } else {
                                    readyGo(PrepaidRefillActivity::class.java)
                                }
                            }
                            "11006" -> {
                                // 兑换vip
                                readyGo(BuyVipActivity::class.java)
                            }
                        }
                    }
                    "1" -> {
                        // H5 games open GameActivity with menuUrl as the content to load and an
                        // empty title.
                        val intent = Intent()
                        intent.putExtra("title", "")
                        intent.putExtra("content", menu.menuUrl)
                        intent.setClass(context, GameActivity::class.java)
                        startActivity(intent)
                        when (menu.menuUrl) {
                            "11001" -> {
                            }
                        }
                    }
                    "2" -> {
                        // 小程序游戏
                        val map = HashMap<String, String>()
                        val menuUrl = menu.menuUrl
                        map["menuUrl"] = menuUrl
                        // Mini-program games need a second request: menuDetail looks up the entry
                        // by menuUrl, and GameActivity starts with the returned url only when that
                        // request succeeds.
                        HttpMethods.getInstance().menuDetail(map, ProgressSubscriber<BaseModel<Menu>>(context, object : SubscriberOnNextListener<BaseModel<Menu>> {
                            override fun onNext(t: BaseModel<Menu>?) {
                                if (t!!.isSuccess) {
                                    val intent = Intent()
                                    intent.putExtra("title", "")
                                    intent.putExtra("content", t.data.url)
                                    intent.setClass(context, GameActivity::class.java)
                                    startActivity(intent)
                                }
                            }

                            override fun onError(throwable: Throwable?) {
                            }

                        }, false))
                    }
                    "3" -> {
                        // 优惠券
                        val intent = Intent()
                        // Coupon entries ignore menuUrl and open a fixed page in WebShopActivity
                        // with type "1".
                        intent.putExtra("title", "大额优惠券")
                        intent.putExtra("type", "1")
                        intent.putExtra("content", "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_PID")
                        intent.setClass(context, WebShopActivity::class.java)
                        startActivity(intent)
                    }
                    "5" -> {
                        // The mall entry opens GoodsActivity with no extras; menuType values not
                        // matched by any branch do nothing.
                        val intent = Intent()
                        intent.setClass(context, GoodsActivity::class.java)
                        startActivity(intent)
                    }
                    "6" -> {
                        // 跳转小程序
                        WXUtils.jumpMiniProgram(menu.menuMsg, menu.menuUrl)
                    }
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * 初始化图片
     */
    fun initImage(imgList: List<String>, nineGridImageView: NineGridImageView<PhotoInfo>) {
        // photos feeds the grid adapter, while urls holds the same addresses in the same order, so
        // the index of a clicked image selects the matching url for the viewer.
        val photos = ArrayList<PhotoInfo>()
        val urls = ArrayList<String>()
        if (imgList.isNotEmpty()) {
            for (url in imgList) {
                val photoInfo = PhotoInfo()
                photoInfo.url = url
                photos.add(photoInfo)
                urls.add(url)
            }
            nineGridImageView.visibility = View.VISIBLE
            nineGridImageView.adapter = object : NineGridImageViewAdapter<PhotoInfo>() {
                override fun onDisplayImage(context: Context?, imageView: ImageView?, t: PhotoInfo?) {
                    Glide.with(context).load(t!!.url).into(imageView)
                }

                override fun onItemImageClick(context: Context?, index: Int, list: List<PhotoInfo>?) {
                    UIHelper.showPicInPhotoView(context, urls, index)
                }
            }
            nineGridImageView.setImagesData(photos)
        } else {
            // An empty list hides the grid, so a recycled row does not keep showing a previous
            // packet's images.
            nineGridImageView.visibility = View.GONE
        }
    }

    // 网络请求
    private fun initRedPacket() {
        val params = HashMap<String, String>()
        // page and rows come from the base class; page 1 marks a refresh, and any higher page is
        // treated as load-more throughout the callbacks.
        params["page"] = page.toString()
        params["rows"] = rows.toString()
        // The request type is always "1"; the fragment's own type field only selects
        // packetCategory below.
        params["type"] = "1"

        // 红包分类
        if (type != "2") {
            params["packetCategory"] = "0"
        } else {
            params["packetCategory"] = "-2"
        }


        val lat = InfoUtils.getLat()
        // Latitude and longitude are sent as InfoUtils returns them at the moment the request is
        // built.
        params["lat"] = lat
        val lng = InfoUtils.getLng()
        params["lng"] = lng
        HttpMethods.getInstance()
                .findPacketList(
                        params,
                        ProgressSubscriber<BaseModel<RedPacketList>>(
                                context,
                                object : SubscriberOnNextListener<BaseModel<RedPacketList>> {
                                    override fun onNext(t: BaseModel<RedPacketList>?) {
                                        if (t!!.isSuccess) {
                                            // A null or empty list counts as a failure: page 1
                                            // reports a failed refresh, later pages report a
                                            // failed load-more, and mData is left untouched.
                                            if (t.data.list == null || t.data.list.size == 0) {
                                                // 没有数据
                                                if (page == 1) {
                                                    pullTorefreshFail()
                                                } else {
                                                    loadMoreFail()
                                                }
                                            } else {
                                                if (page == 1) {
                                                    // Clearing only on page 1 makes a refresh replace
                                                    // the list, while later pages are appended behind
                                                    // the existing rows.
                                                    mData.clear()
                                                    pullToRefreshSuccess(t.data.list)
                                                } else {
                                                    loadMoreSuccess(t.data.list)
                                                }
                                                mData.addAll(t.data.list)
                                                if (headerAndFooterWrapper != null) {
                                                    // The wrapper is the adapter the RecyclerView
                                                    // observes, so it is notified first; the inner
                                                    // adapter is then notified as well.
                                                    headerAndFooterWrapper!!.notifyDataSetChanged()
                                                    if (commonAdapter != null)
                                                        commonAdapter!!.notifyDataSetChanged()
                                                }
                                            }

                                        } else {
                                            // A non-success result shows the server message as a
                                            // toast and then ends the refresh or load-more the
                                            // same way an empty page does.
                                            context!!.toast(t.msg)
                                            if (page == 1) {
                                                pullTorefreshFail()
                                            } else {
                                                loadMoreFail()
                                            }
                                        }
                                    }

                                    override fun onError(throwable: Throwable?) {
                                        // Network errors end the refresh or load-more without
                                        // showing any message.
                                        if (page == 1) {
                                            pullTorefreshFail()
                                        } else {
                                            loadMoreFail()
                                        }
                                    }

                                },
                                false
                        )
                )
    }

    override fun isBindEventBus(): Boolean {
        // Returning false reports to the base class that this fragment does not bind to the event
        // bus; onEventComing is empty in any case.
        return false
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    /**
     * The layout must contain the recyclerView that initAdapter looks up.
     */
    override fun getContentLayoutId(): Int = R.layout.fragment_find_list

}
