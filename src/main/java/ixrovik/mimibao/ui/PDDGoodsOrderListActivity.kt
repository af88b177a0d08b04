/*
 * Builds an order-list screen with a row of four tab titles over a swipeable set of pages, where
 * each title and each page is taken from the same titleList. The back icon closes the screen.
 * initAdapter configures a MagicIndicator CommonNavigator that draws each title and a red
 * underline, and then calls initViewPager. initViewPager attaches PddPagerAdapter, binds the
 * indicator to the ViewPager and opens the first page. The navigator is refreshed only after that
 * binding. This screen does not use the event bus.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.PddPagerAdapter
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.Utils

class PDDGoodsOrderListActivity:ToolsBaseActivity() {
    /**
     * The tab titles and the pager pages are built from this one array, so title index i always
     * selects page i. Changing its length changes both.
     */
    private var titleList = arrayOf("全部","已结算","已付款","已失效")
    override fun init() {
        val ivLeft = findViewById<ImageView>(R.id.iv_left)
        ivLeft.setOnClickListener{finish()}
        initAdapter()
    }
    private fun initAdapter() {
        val commonNavigator = CommonNavigator(this)
        // With adjustMode on, the titles share the strip's width rather than scrolling, which
        // suits the four fixed titles.
        commonNavigator.adjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.normalColor = Color.parseColor("#323232")
                simplePagerTitleView.selectedColor = Color.parseColor("#f43334")
                simplePagerTitleView.setPadding(Utils.dp2px(20, context), 0, Utils.dp2px(20, context), 0)
                simplePagerTitleView.text = titleList[index]
                // A tap on a title jumps the pager to the same index. Because titles and pages
                // share titleList, the indices line up.
                simplePagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.vhl_viewpager).currentItem = index }
                return simplePagerTitleView
            }

            @SuppressLint("InlinedApi")
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed 20dp lineWidth set below, not at
                // the width of the title text.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // This uses the activity as context while the other sizes use the navigator's
                // context. Both yield the same screen density.
                indicator.roundRadius = Utils.dp2px(2, this@PDDGoodsOrderListActivity).toFloat()
                indicator.lineWidth = Utils.dp2px(20, context).toFloat()
                indicator.lineHeight = Utils.dp2px(3, context).toFloat()
                indicator.setColors(Color.parseColor("#f43334"))
                // Moves the line up from the bottom of the strip so it sits nearer the title text.
                indicator.yOffset = Utils.dp2px(6, context).toFloat()
                return indicator
            }
        }


        val magicIndicator = findViewById<MagicIndicator>(R.id.magic_indicator)
        magicIndicator.navigator = commonNavigator

        //用viewpaget 初始化adapter
        initViewPager()
        // The refresh runs after the pager is bound, so the navigator re-reads getCount and builds
        // its title views against a pager that already has its adapter.
        commonNavigator.notifyDataSetChanged()
    }
    private fun initViewPager() {
        val pddPagerAdapter = PddPagerAdapter(supportFragmentManager, titleList)
        findViewById<ViewPager>(R.id.vhl_viewpager).adapter = pddPagerAdapter
        // The binding forwards pager scroll and selection events to the indicator, so title
        // colours and the underline follow a swipe as well as a tap.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), findViewById(R.id.vhl_viewpager))
        findViewById<ViewPager>(R.id.vhl_viewpager).currentItem = 0
    }

    override fun getContentLayoutId(): Int {
       return R.layout.activity_pddgoods_order_list
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
    override fun isBindEventBus(): Boolean {
        return false
    }

}
