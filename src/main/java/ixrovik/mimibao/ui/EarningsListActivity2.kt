/*
 * Shows a two-tab screen whose tab strip and pager stay in step: a CommonNavigator builds one
 * title per entry of titleList plus a line indicator, and ViewPagerHelper forwards pager scrolling
 * to that strip. The pages come from a GroupAdapter built over the same titles. The shown tab is
 * saved when the activity pauses and restored when it resumes.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import kotlinx.android.synthetic.main.activity_earnings_list2.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.GroupAdapter
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.Utils

class EarningsListActivity2 : ToolsBaseActivity() {
    private var index = -1
    override fun init() {
        iv_left.onClick {
            finish()
        }
        val commonNavigator = CommonNavigator(this)
        // Adjust mode makes the titles share the strip's width instead of scrolling, so each of
        // the two titles takes half.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count comes from the same array that is passed to GroupAdapter, so tabs
                // and pages line up.
                return titleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.textSize = 15f
                // Normal and selected colors are equal, so a title's text stays white on either
                // tab and only the indicator line marks the selection.
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#ffffff")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#ffffff")
                colorTransitionPagerTitleView.setPadding(Utils.dp2px(20, context), 0, Utils.dp2px(20, context), 0)
                colorTransitionPagerTitleView.text = titleList[index]
                colorTransitionPagerTitleView.setOnClickListener {
                    // Tapping a title moves the pager, and the strip then follows through the
                    // binding made in initViewPager.
                    vhl_viewpager.currentItem = index
                }
                return colorTransitionPagerTitleView
            }

            @SuppressLint("InlinedApi")
            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 50dp lineWidth rather than at the
                // title's width, with 3dp rounded ends, 6dp high and offset 6dp from the bottom.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.roundRadius = Utils.dp2px(3, this@EarningsListActivity2).toFloat()
                linePagerIndicator.lineWidth = Utils.dp2px(50, context).toFloat()
                linePagerIndicator.lineHeight = Utils.dp2px(6, context).toFloat()
                linePagerIndicator.setColors(Color.parseColor("#ffffff"))
                linePagerIndicator.yOffset = Utils.dp2px(6, context).toFloat()
                return linePagerIndicator
            }
        }
        magic_indicator.navigator = commonNavigator
        initViewPager()
        // This runs after the pager is bound, so the strip rebuilds its titles and indicator from
        // the adapter above.
        commonNavigator.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Remembers the shown page so that onResume can return to it.
        index = vhl_viewpager.currentItem
    }

    override fun onResume() {
        super.onResume()
        // -1 means no page has been saved yet, so the pager keeps the page set in initViewPager.
        if (index != -1) {
            vhl_viewpager.currentItem = index
        }
    }

    private val titleList = arrayOf("直属团队", "关联团队")

    private fun initViewPager() {
        val adapter = GroupAdapter(supportFragmentManager, titleList)
        vhl_viewpager.adapter = adapter
        ViewPagerHelper.bind(magic_indicator, vhl_viewpager)
        vhl_viewpager.currentItem = 0
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_earnings_list2
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

}
