/*
 * Shows the same two-tab comment and message pager as a full screen, with a back control that
 * closes the activity. init pairs each title with a fragment by index, builds a tab strip from the
 * titles, and feeds both lists through a PagerModelManager into the pager's adapter.
 * ViewPagerHelper.bind links the strip to swipes, and title clicks set the pager's current item.
 * Views are reached through synthetic properties on the activity, so init must run after the
 * content layout is set.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.graphics.Color

import androidx.fragment.app.Fragment

import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter
import github.chenupt.multiplemodel.viewpager.PagerModelManager

import kotlinx.android.synthetic.main.activity_message.*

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

class MessageActivity : ToolsBaseActivity() {

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun init() {
        // Tapping the left icon ends the activity.
        iv_left.onClick {
            finish()
        }
        titleList.add("评论")
        titleList.add("消息")
        // Fragment order must match titleList: the first fragment sits under the first title.
        fragmentList.add(CommentMessageFragment())
        fragmentList.add(MessageFragment())
        val navigator = initViewPagerAdapter(titleList)
        magic_indicator.navigator = navigator
        val manager = PagerModelManager()
        manager.addCommonFragment(fragmentList,titleList)
        // The activity's own fragment manager owns the page fragments.
        val adapter = ModelPagerAdapter(supportFragmentManager, manager)
        vhl_viewpager.adapter = adapter
        ViewPagerHelper.bind(magic_indicator, vhl_viewpager)
        vhl_viewpager.currentItem = 0
        // With two pages, both stay created once loaded.
        vhl_viewpager.offscreenPageLimit=2
        // Rebuilds the strip's title views from the adapter's count, which is 2 here.
        navigator.notifyDataSetChanged()
    }
    /**
     * Property initializers run at construction, before init, so declaring these after init is
     * harmless.
     */
    private val titleList = ArrayList<String>()
    private var fragmentList = ArrayList<Fragment>()
    override fun getContentLayoutId(): Int {
        return R.layout.activity_message
    }

    /**
     * The adapter reads list live, so its size and entries decide the tab count and labels.
     */
    private fun initViewPagerAdapter(list: List<String>):IPagerNavigator{
        val navigator = CommonNavigator(MyApplication.context)
        navigator.isAdjustMode=true
        navigator.adapter=object: CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.textSize=14f
                // Normal and selected text are both white; selection is shown only by the
                // indicator line.
                simplePagerTitleView.normalColor=Color.parseColor("#ffffff")
                simplePagerTitleView.selectedColor=Color.parseColor("#ffffff")
                simplePagerTitleView.text=list.get(index)
                // A tap sets the pager to this index, and the bound helper moves the indicator to
                // match.
                simplePagerTitleView.onClick {
                    vhl_viewpager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Rounds the line's ends with 2 dp converted to pixels.
                indicator.roundRadius=Utils.dp2px(2, context).toFloat()
                indicator.setColors(Color.parseColor("#ffffff"))
                indicator.mode= LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        return navigator
    }
}
