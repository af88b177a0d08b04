/*
 * Builds a single-tab pager screen with a search shortcut. The search icon opens
 * SearchPacketActivity. A MagicIndicator CommonNavigator makes one white title view per titleList
 * entry and a line indicator that is kept hidden. init() attaches the navigator to
 * magic_indicator, then initViewPager() fills vhl_viewpager from the same titleList and binds the
 * two, so swipes and title taps stay in step. The current page is saved in index on onPause and
 * reselected on onResume.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View

import kotlinx.android.synthetic.main.fragment_find.view.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.PagerAdapter
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.Utils

class FindFragment : BaseFragment() {
    private val titleList = arrayOf("发现")
    /**
     * Page to reselect in onResume. -1 means no page has been saved yet, so the first resume
     * leaves the pager where initViewPager put it.
     */
    private var index = -1

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_find
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {

    }

    override fun init() {
        //搜索触发
        view!!.iv_search.onClick {
            readyGo(SearchPacketActivity::class.java)
        }

        val commonNavigator = CommonNavigator(context)
        // Adjust mode makes the titles share the indicator's width instead of scrolling.
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Gives one title per titleList entry. The PagerAdapter reads the same array, so the
            // title count and page count match.
            override fun getCount(): Int {
                return titleList.size
            }

            // Here index is the position parameter, which shadows the fragment's saved index
            // field.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.textSize = 18f
                // Normal and selected colours are the same, so the colour transition makes no
                // visible difference between selected and unselected titles.
                titleView.normalColor = Color.parseColor("#ffffff")
                titleView.selectedColor = Color.parseColor("#ffffff")
                titleView.setPadding(Utils.dp2px(20, context), 0, Utils.dp2px(20, context), 0)
                titleView.text = titleList[index]
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a title moves the pager, and the ViewPagerHelper binding then
                        // passes the page change back to the indicator.
                        view!!.vhl_viewpager.currentItem = index
                    }
                })

                return titleView
            }

            @SuppressLint("InlinedApi") override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth below, not at the title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = Utils.dp2px(2, this@FindFragment.context).toFloat()
                indicator.lineWidth = Utils.dp2px(13, context).toFloat()
                indicator.lineHeight = Utils.dp2px(3, context).toFloat()
                indicator.setColors(Color.parseColor("#ffffff"))
                indicator.yOffset = Utils.dp2px(6, context).toFloat()
                // The indicator is configured but hidden, so only the titles are drawn.
                indicator.visibility = View.GONE//消失
                return indicator
            }
        }

        view!!.magic_indicator.navigator = commonNavigator
        // The pager is bound only after the navigator is set on magic_indicator, so
        // ViewPagerHelper.bind links the navigator already in place.
        initViewPager()

        // Rebuilds the title and indicator views from the adapter now that the pager exists.
        commonNavigator.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()

        // Records the visible page so onResume can restore it.
        index = view!!.vhl_viewpager.currentItem
    }

    override fun onResume() {
        super.onResume()

        if (index != -1) {
            view!!.vhl_viewpager.currentItem = index
        }
    }

    private fun initViewPager() {
        val adapter = PagerAdapter(childFragmentManager, titleList)
        view!!.vhl_viewpager.adapter = adapter
        ViewPagerHelper.bind(view!!.magic_indicator, view!!.vhl_viewpager)
        // Always starts on the first page. A saved index is applied later, in onResume.
        view!!.vhl_viewpager.currentItem = 0

    }
}
