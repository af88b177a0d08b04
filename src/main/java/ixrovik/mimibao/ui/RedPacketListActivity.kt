/*
 * Shows two tabs, sent and received red packets, in a ViewPager with a MagicIndicator tab bar.
 * init fills titleList and fragmentList in parallel, so index i pairs a title with a fragment. It
 * then builds the navigator from the titles, gives both lists to PagerModelManager for the pager
 * adapter, and binds indicator and pager so scrolling and tapping stay in sync.
 */
package ixrovik.mimibao.ui

import android.graphics.Color
import androidx.fragment.app.Fragment
import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter
import github.chenupt.multiplemodel.viewpager.PagerModelManager
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import android.content.Context
import kotlinx.android.synthetic.main.activity_red_packet_list.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.Utils

class RedPacketListActivity : ToolsBaseActivity() {

    // 标题
    private val titleList: MutableList<String> = ArrayList()
    // fragment列表
    private var fragmentList: MutableList<Fragment> = ArrayList()

    override fun init() {
        iv_left.onClick {
            finish()
        }
        // Titles and fragments are matched by index, so the two lists must be added in the same
        // order.
        titleList.add("我发出的")
        titleList.add("我收到的")
        fragmentList.add(MySendRedPacketFragment())
        fragmentList.add(MyReceiveRedPacketFragment())
        // titleList is filled before the navigator is built, so getCount returns 2 when it reads
        // the list.
        val commonNavigator = initViewPagerAdapter(titleList)
        magic_indicator.navigator = commonNavigator
        // 设置适配器
        val model = PagerModelManager()
        // Pairs each fragment with the title at the same index for ModelPagerAdapter.
        model.addCommonFragment(fragmentList, titleList)
        val modelPager = ModelPagerAdapter(supportFragmentManager, model)
        vhl_viewpager.adapter = modelPager
        // Ties the indicator to the pager's scroll and selection, so the tab line follows swipes.
        ViewPagerHelper.bind(magic_indicator, vhl_viewpager)
        vhl_viewpager.currentItem = 0
        // A limit of 5 is more than the two pages, so both fragments are kept alive when switching
        // tabs.
        vhl_viewpager.offscreenPageLimit = 5
        commonNavigator.notifyDataSetChanged()
    }

    /**
     * 初始化viewpager 滑动器
     */
    private fun initViewPagerAdapter(mList: MutableList<String>): IPagerNavigator {
        // Uses the application context. Each title view and indicator still gets the context
        // passed into the adapter.
        val commonNavigator = CommonNavigator(MyApplication.context)
        // In adjust mode the tabs share the bar width equally instead of scrolling.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPaperTitleView = ColorTransitionPagerTitleView(context)
                commonPaperTitleView.textSize = 14f
                // Normal and selected colours are both white, so the colour transition changes
                // nothing. Only the indicator line marks the selected tab.
                commonPaperTitleView.normalColor = Color.parseColor("#ffffff")
                commonPaperTitleView.selectedColor = Color.parseColor("#ffffff")
                commonPaperTitleView.text = mList[index]
                // Tapping a title jumps the pager to that index.
                commonPaperTitleView.onClick {
                    vhl_viewpager.currentItem = index
                }
                return commonPaperTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // 2dp is converted to pixels and used as the line's corner radius.
                val height = Utils.dp2px(2, context)
                indicator.roundRadius = height.toFloat()
                indicator.setColors(Color.parseColor("#ffffff"))
                // With MODE_WRAP_CONTENT the line is as wide as the title text, not the whole tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        return commonNavigator
    }

    override fun getContentLayoutId() = R.layout.activity_red_packet_list

    override fun isBindEventBus() = false

    /**
     * EventBus is not bound, so this handler is left empty.
     */
    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
