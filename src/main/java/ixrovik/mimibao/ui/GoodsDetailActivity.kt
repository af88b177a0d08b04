/*
 * Shows a goods detail screen. init reads a goods id from the launching intent, asks HttpMethods
 * for the detail, and on success fills the banner, the text and price fields, three score icons
 * and a vertical image list. The loaded item is kept in goods, which the coupon row and both
 * action buttons need before they can request a share link through initShareUrl. Type 0 stores the
 * returned short_url on goods and opens PDDShareActivity with it, while type 1 opens
 * WebShopActivity with the link as content. A failure in either request only shows a toast.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_goods_detail.*
import me.jessyan.autosize.AutoSize
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.BannerAdapter
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BannerList
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Goods
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils

/**
 * 商品详情页
 */
class GoodsDetailActivity : ToolsBaseActivity() {
    /**
     * Null until the detail request succeeds. The coupon row checks it, and the two buttons get
     * their listeners only inside changeUI after it is set.
     */
    private var goods: Goods? = null
    override fun getContentLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    override fun init() {
        // The extras and the "goodId" string must be present, since the !! here and in initData
        // throw otherwise.
        initData(intent.extras!!.getString("goodId"))
        iv_left.onClick {
            finish()
        }
        rl_ticket.onClick {
            // Ignores taps that arrive before the detail response.
            if (goods != null) initShareUrl(1)
        }

    }

    private fun initData(goodId: String?) {
        val map = HashMap<String, String>()
        map.put("goods_id", goodId!!)
        val methods = HttpMethods.getInstance()
        methods.pddGoodsDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Goods>> {
            override fun onNext(t: BaseModel<Goods>?) {
                // t is assumed non-null. The gallery urls feed the banner here and, through
                // changeUI, the image list.
                if (t!!.isSuccess) {
                    val goodsGalleryUrls = t.data.goods_gallery_urls
                    initBanner(goodsGalleryUrls)
                    changeUI(t.data)
                } else
                    toast("数据异常，请稍后再试")
            }

            override fun onError(throwable: Throwable?) {
                toast("网络异常，请稍后再试")
            }
        }, false))
    }

    @SuppressLint("SetTextI18n")
    private fun changeUI(item: Goods) {
        goods = item
        // Prices arrive as strings in cents: min_group_price "1990" and coupon_discount "500" give
        // (1990 - 500) / 100 = 14.9.
        val bigDecimal = (item.min_group_price!!.toDouble() - item.coupon_discount!!.toDouble()) / 100
        // Rounds half-up to two places. BigDecimal(double) takes the exact binary value of the
        // double, and rounding is applied to that value.
        val setScale = BigDecimal(bigDecimal).setScale(2, BigDecimal.ROUND_HALF_UP)
        val doubleValue = setScale.toDouble()   //最低售价
        tv_price.text = doubleValue.toString()   //最低售价
        tv_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG  //设置中划线
        // The original price is not rounded, so it shows whatever Double.toString produces.
        tv_old_price.text = (item.min_group_price!!.toDouble() / 100).toString()
        tv_num.text = "已售" + item.sales_tip + "件"
        tv_title.text = item.goods_name

        tv_ticket_price.text = (item.coupon_discount!!.toDouble() / 100).toString()  //优惠券价格
        tv_ticket_new_price.text = "券后价:" + doubleValue + "元"  //优惠券后价格

        // Coupon times are in seconds and are multiplied by 1000 to give milliseconds for
        // DateUtils.
        val date_start = DateUtils.convertMillis2DateStr(item.coupon_start_time!!.toLong() * 1000, "yyyy/MM/dd")
        val date_end = DateUtils.convertMillis2DateStr(item.coupon_end_time!!.toLong() * 1000, "yyyy/MM/dd")
        tv_date.text = "有效期" + date_start + "-" + date_end

        GlideUtils.getInstance().initCircleImage(this, item.mall_logo, iv_header)
        tv_shop_name.text = item.mall_name
        tv_describe.text = item.goods_desc
        tv_title_2.text = item.goods_name

        // Each of the three score icons shows the down image only when its text equals this fixed
        // marker. Any other value, null included, shows the high image.
        if (item.desc_txt == "低") {
            iv_1.setImageResource(R.mipmap.iv_goods_detail_point_down)
        } else {
            iv_1.setImageResource(R.mipmap.iv_goods_detail_point_high)
        }

        if (item.serv_txt == "低") {
            iv_2.setImageResource(R.mipmap.iv_goods_detail_point_down)
        } else {
            iv_2.setImageResource(R.mipmap.iv_goods_detail_point_high)
        }

        if (item.lgst_txt == "低") {
            iv_3.setImageResource(R.mipmap.iv_goods_detail_point_down)
        } else {
            iv_3.setImageResource(R.mipmap.iv_goods_detail_point_high)
        }

        val price = item.coupon_discount!!.toDouble() / 100  //优惠券价格
        // promotion_rate is divided by 1000: a rate of "50" on a price of 14.9 gives 0.745, which
        // is rounded to 0.75 below.
        val commission = doubleValue * item.promotion_rate!!.toDouble() / 1000   //佣金
        val bg = BigDecimal(commission).setScale(2, BigDecimal.ROUND_HALF_UP)  //佣金
        val doubleValue1 = bg.toDouble()

        // Adds the coupon value and the rounded commission, then rounds again: 5.0 + 0.75 gives
        // 5.75.
        tv_buy.text = "自买省" + BigDecimal(price + doubleValue1).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() //自买省
        tv_share_goods.text = "分享赚" + doubleValue1  //分享赚

        // These listeners are set here rather than in init, so they exist only once goods is
        // assigned. Each call to changeUI replaces them.
        tv_share_goods.onClick {
            initShareUrl(0)
        }
        tv_buy.onClick {
            initShareUrl(1)
        }
        initImgAdapter(item.goods_gallery_urls!!)
    }

    /**
     * 获取提券地址
     */
    private fun initShareUrl(type: Int) {
        val map = HashMap<String, String>()
        map.put("type", type.toString())
        // Requires both goods and its goods_id to be non-null.
        map.put("goods_id", goods!!.goods_id!!)

        val methods = HttpMethods.getInstance()
        methods.pddGoodsShareUrl(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Goods>> {
            override fun onNext(t: BaseModel<Goods>?) {
                if (t!!.isSuccess) {
                    if (type == 0) {
                        // Updates the shared goods, so the serialized item passed to the share
                        // screen carries the link.
                        goods!!.short_url = t.data.short_url
                        val bundle = Bundle()
                        bundle.putSerializable("goods", goods)
                        readyGo(PDDShareActivity::class.java, bundle)
                    } else {
                        val intent = Intent()
                        intent.putExtra("title", "拼多多")
                        intent.putExtra("type", "2")
                        intent.putExtra("content", t.data.short_url)
                        intent.setClass(this@GoodsDetailActivity, WebShopActivity::class.java)
                        startActivity(intent)
                    }
                } else
                    toast("数据异常，请稍后再试")
            }

            override fun onError(throwable: Throwable?) {
                toast("网络异常，请稍后再试")
            }

        }, false))
    }

    /**
     * 商品详情图片列表
     */
    private fun initImgAdapter(data: List<String>) {
        // The adapter uses the passed list, and each row loads one url into R.id.image.
        val imgAdapter = object : CommonAdapter<String>(this, R.layout.item_image2, data) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                val imageView = holder!!.getView<ImageView>(R.id.image)
                GlideUtils.getInstance().initImage(this@GoodsDetailActivity, t!!, imageView)
            }
        }
        val manager = LinearLayoutManager(this)
        manager.isSmoothScrollbarEnabled = true
        manager.isAutoMeasureEnabled = true
        recyclerView_img.layoutManager = manager
        recyclerView_img.setHasFixedSize(true)
        recyclerView_img.isNestedScrollingEnabled = false
        recyclerView_img.adapter = imgAdapter
    }

    /**
     * 轮播图适配器
     */
    private fun initBanner(list: List<String>) {
        val data = ArrayList<BannerList.Banner>()
        for (i in 0 until list.size) {
            // Banner is created through a BannerList instance, and a new one is made for each url.
            val banner = BannerList().Banner()
            banner.bannerPic = list[i]
            data.add(banner)
        }
        AutoSize.autoConvertDensityOfGlobal(this as Activity)
        val bannerAdapter = BannerAdapter(this, data, false)
        banner.setAdapter(bannerAdapter)
    }

    /**
     * Returns false, and the event handler below is empty, so this screen does nothing with
     * events.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
