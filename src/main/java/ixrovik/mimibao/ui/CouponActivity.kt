/*
 * Shows the coupon screen: a header with coupon counts and member level, above a three-tab pager
 * driven by a magic indicator. init wires the back button, starts the count request, then builds
 * the indicator's navigator. The navigator is attached to magic_indicator, the pager adapter is
 * set and bound to it, and only then does notifyDataSetChanged draw the titles. Tapping a title
 * moves the pager, and ViewPagerHelper.bind makes the indicator follow swipes. mData is the list
 * handed to the pager adapter, and initData refills it before rebuilding the pager.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View

import kotlinx.android.synthetic.main.activity_coupon.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Coupon
import ixrovik.mimibao.mvp.model.CouponList
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.Utils

/**
 * 代金券
 */
class CouponActivity : ToolsBaseActivity() {
    /**
     * Its order fixes the tab order: index 0 is unused, 1 is used and 2 is expired. Its size is
     * the tab count that getCount reports.
     */
    val titleList = arrayOf("未使用", "已使用", "已过期")
    /**
     * The same instance goes to each CouponPagerAdapter, and initData clears and refills it in
     * place rather than replacing it.
     */
    private var mData = ArrayList<Coupon>()

    override fun init() {
        iv_left.onClick { finish() }
        phoneCouponNum()
        initViewPager()
    }

    private fun initViewPager() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            @SuppressLint("InlinedApi")
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY makes the line use the fixed 13dp lineWidth below instead of the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = Utils.dp2px(2, this@CouponActivity).toFloat()
                indicator.lineWidth = Utils.dp2px(13, context).toFloat()
                indicator.lineHeight = Utils.dp2px(3, context).toFloat()
                indicator.setColors(Color.parseColor("#f43137"))
                indicator.yOffset = Utils.dp2px(6, context).toFloat()
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.textSize = 18f
                titleView.normalColor = Color.parseColor("#999999")
                titleView.selectedColor = Color.parseColor("#f43137")
                titleView.setPadding(Utils.dp2px(20, context), 0, Utils.dp2px(20, context), 0)
                titleView.text = titleList[index]
                // Only the pager is moved here; the indicator then follows through the listener
                // that ViewPagerHelper.bind installs.
                titleView.setOnClickListener {
                    vhl_viewpager.currentItem = index
                }
                return titleView
            }
        }
        // The navigator must be attached before initViewPagerAdapter binds magic_indicator to the
        // pager. notifyDataSetChanged comes last, so the adapter's count and title views are read
        // once both are in place.
        magic_indicator.navigator = commonNavigator
        initViewPagerAdapter()
        commonNavigator.notifyDataSetChanged()
    }

    private fun phoneCouponNum() {
        HttpMethods.getInstance().phoneCoupon(InfoUtils.getID(), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
            override fun onError(e: Throwable?) {
            }

            override fun onNext(t: BaseModel<User>?) {
                // Only a successful response touches the header. A failure, or a call to the empty
                // onError, leaves the layout's initial text and visibility.
                if (t!!.isSuccess) {
                    tv_can_use.text = t.data.canUsedCouponNum
                    // The value is converted to an integer and back to text, so the count shows as
                    // a whole number.
                    tv_can_month_use.text = t.data.usedCouponNum.toInt().toString()
                    // Level 1 shows the text badge. Levels 2, 3 and 4 show the image with
                    // iv_coupon_vip1, vip2 and vip3; for example, level 3 loads iv_coupon_vip2.
                    // Any other level makes iv_vip visible without loading an image here.
                    if (t.data.userLevel.toInt() == 1) {
                        tv_vip.visibility = View.VISIBLE
                        iv_vip.visibility = View.GONE
                    } else {
                        tv_vip.visibility = View.GONE
                        iv_vip.visibility = View.VISIBLE
                        when (t.data.userLevel.toInt()) {
                            2 -> GlideUtils.getInstance().initImage(this@CouponActivity, R.mipmap.iv_coupon_vip1, iv_vip);
                            3 -> GlideUtils.getInstance().initImage(this@CouponActivity, R.mipmap.iv_coupon_vip2, iv_vip);
                            4 -> GlideUtils.getInstance().initImage(this@CouponActivity, R.mipmap.iv_coupon_vip3, iv_vip);
                        }
                    }
                }
            }

        }, false))
    }

    private fun initData() {
        HttpMethods.getInstance().phoneCouponList(InfoUtils.getID(), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<CouponList>> {
            override fun onError(e: Throwable?) {
            }

            // On success this swaps the list contents and calls initViewPager, which creates a new
            // navigator and a new pager adapter over mData.
            override fun onNext(t: BaseModel<CouponList>?) {
                if (t!!.isSuccess) {
                    mData.clear()
                    mData.addAll(t.data.list)
                    initViewPager()
                }
            }

        }, false))
    }

    /**
     * A new adapter is made on every call, and currentItem is reset to 0, so a rebuild always
     * returns to the first tab.
     */
    private fun initViewPagerAdapter() {
        val adapter = CouponPagerAdapter(supportFragmentManager, titleList, mData)
        vhl_viewpager.adapter = adapter
        ViewPagerHelper.bind(magic_indicator, vhl_viewpager)
        vhl_viewpager.currentItem = 0
    }


    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * This layout supplies the views used through the synthetic import: iv_left, magic_indicator,
     * vhl_viewpager and the tv_/iv_ header views.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.activity_coupon
    }
}
