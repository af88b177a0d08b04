/*
 * Shows a two-tab pager of comment and message fragments with a tab strip above it. init fills
 * titleList and fragmentList in matching order, builds the strip's navigator from the titles, and
 * hands both lists to a PagerModelManager that backs the pager's adapter. ViewPagerHelper.bind
 * keeps the strip in step with swipes, while each title's click handler moves the pager. Every
 * layout lookup goes through view!!, so init must run only once the fragment's view exists.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.graphics.Color

import androidx.fragment.app.Fragment

import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter
import github.chenupt.multiplemodel.viewpager.PagerModelManager

import kotlinx.android.synthetic.main.fragment_main_message.view.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.jetbrains.anko.onClick

import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.Utils

class MainMessageFragment :BaseFragment(){

    /**
     * Tab titles; the title at index i labels the fragment at the same index in fragmentList.
     */
    private val titleList = ArrayList<String>()
    private var fragmentList = ArrayList<Fragment>()

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    /**
     * Both lists are appended to, not replaced, so their sizes always grow together and stay
     * paired by index.
     */
    override fun init() {
        titleList.add("评论")
        titleList.add("消息")
        fragmentList.add(CommentMessageFragment())
        fragmentList.add(MessageFragment())
        val navigator = initViewPagerAdapter(titleList)
        view!!.magic_indicator.navigator = navigator
        val manager = PagerModelManager()
        manager.addCommonFragment(fragmentList,titleList)
        val adapter = ModelPagerAdapter(childFragmentManager, manager)
        view!!.vhl_viewpager.adapter = adapter
        ViewPagerHelper.bind(view!!.magic_indicator, view!!.vhl_viewpager)
        view!!.vhl_viewpager.currentItem = 0
        // With only two pages, both stay created instead of being destroyed when off screen.
        view!!.vhl_viewpager.offscreenPageLimit=2
        // Makes the navigator rebuild its title views from the adapter's current count, here 2.
        navigator.notifyDataSetChanged()
    }
    /**
     * The adapter keeps a reference to list and reads its size and entries each time it builds
     * views.
     */
    private fun initViewPagerAdapter(list: List<String>):IPagerNavigator{
        val navigator = CommonNavigator(MyApplication.context)
        // Adjust mode makes the titles share the strip's width instead of scrolling.
        navigator.isAdjustMode=true
        navigator.adapter=object: CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.textSize=14f
                // Normal and selected colors are the same white, so the title text does not change
                // on selection; only the indicator line marks the current tab.
                simplePagerTitleView.normalColor=Color.parseColor("#ffffff")
                simplePagerTitleView.selectedColor=Color.parseColor("#ffffff")
                simplePagerTitleView.text=list.get(index)
                // A tap jumps the pager to this tab's index; the bound helper then moves the
                // indicator.
                simplePagerTitleView.onClick {
                    view!!.vhl_viewpager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Rounds the indicator line's ends with a 2 dp radius converted to pixels for this
                // context.
                indicator.roundRadius=Utils.dp2px(2, context).toFloat()
                indicator.setColors(Color.parseColor("#ffffff"))
                // The line's width follows the title text rather than the whole tab cell.
                indicator.mode= LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        return navigator
    }
    override fun getContentLayoutId(): Int {
        return R.layout.fragment_main_message
    }
}
