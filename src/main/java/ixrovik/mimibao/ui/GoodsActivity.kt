/*
 * Builds a goods screen whose tabs and pages come from a menu list fetched from the server, with a
 * locally made "all" entry placed first. The request in initMenu fills mData on success and only
 * then calls initAdapter, which wires the tab navigator, the ViewPager and its page adapter to
 * that same list. The search bar is shown only on page 0, where a search or clear posts the query
 * on RxBus as event code 64. Other pages hide the search bar and show the tab name as the title
 * instead.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_goods.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.GoodsPagerAdapter
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.utils.Utils

class GoodsActivity : ToolsBaseActivity() {

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_goods
    }

    /**
     * initMenu only starts the request, so the listeners below are set while mData is still empty
     * and the pager has no adapter yet.
     */
    override fun init() {

        initMenu()

        //返回
        iv_left.onClick {
            finish()
        }
        //搜索
        tv_search.onClick {
            // An empty query shows a toast and posts nothing.
            if(et_search.text.isEmpty()){
                toast("请输入搜索内容")
                return@onClick
            }
            // Only page 0 broadcasts the query; a search from any other page does nothing.
            if(vhl_viewpager.currentItem == 0){
                RxBus.getDefault().post(EventCenter<String>(64, et_search.text.toString()))
                Utils.hideSoftKeyboard(this)
            }
        }
        et_search.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The non-null assertion relies on the framework always passing the current text.
                if (p0!!.isEmpty()){
                    iv_del.visibility = View.GONE
                }else{
                    iv_del.visibility = View.VISIBLE
                }
            }

        })
        //清除
        iv_del.onClick {
            // The text is cleared first, so the event below always carries an empty string.
            et_search.setText("")

            if(vhl_viewpager.currentItem == 0) {
                RxBus.getDefault().post(EventCenter<String>(64, et_search.text.toString()))
                Utils.hideSoftKeyboard(this)
            }
        }

        iv_money.onClick {
            readyGo(PDDGoodsOrderActivity::class.java)
        }
    }

    private lateinit var goodsPagerAdapter: GoodsPagerAdapter
    /**
     * Index 0 is always the locally built entry and the rest follow the server order, so a page
     * index maps directly to an entry here.
     */
    var mData = ArrayList<Menu>()

    /**
     * Runs only after mData is filled, since the navigator count and the titles read the list when
     * they are built.
     */
    private fun initAdapter() {

        val commonNavigator = CommonNavigator(this)

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mData.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.normalColor = Color.parseColor("#323232")
                simplePagerTitleView.selectedColor = Color.parseColor("#f43334")
                simplePagerTitleView.setPadding(Utils.dp2px(20,context).toInt(),0,Utils.dp2px(20,context).toInt(),0)
                // 设置项目的初始化数据
                simplePagerTitleView.text = mData.get(index).typeName
                // Tapping a title moves the pager, and ViewPagerHelper.bind carries page swipes
                // back to the indicator.
                simplePagerTitleView.setOnClickListener { vhl_viewpager.currentItem = index }
                return simplePagerTitleView
            }

            @SuppressLint("InlinedApi")
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = Utils.dp2px(2, this@GoodsActivity).toFloat()
                indicator.lineWidth = Utils.dp2px(20, context).toFloat()
                indicator.lineHeight = Utils.dp2px(3, context).toFloat()
                indicator.setColors(Color.parseColor("#f43334"))
                indicator.yOffset = Utils.dp2px(6, context).toFloat()
                return indicator
            }
        }

        magic_indicator.navigator = commonNavigator

        // The pager and its adapter must exist before the navigator is refreshed, so that the
        // indicator bound to it has pages to follow.
        initViewPager()

        commonNavigator.notifyDataSetChanged()
    }

    private fun initViewPager() {

        goodsPagerAdapter = GoodsPagerAdapter(supportFragmentManager, mData)
        vhl_viewpager.adapter = goodsPagerAdapter
        ViewPagerHelper.bind(magic_indicator, vhl_viewpager)
        vhl_viewpager.currentItem = 0
        // The listener is added after currentItem is set to 0, so it does not fire for the first
        // page; the visibility set in the layout has to match the page 0 state.
        vhl_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            // For example, selecting index 2 hides the search bar and shows the typeName of
            // mData[2] as the title.
            override fun onPageSelected(p0: Int) {
                if (p0 == 0){
                    rl_search.visibility = View.VISIBLE
                    tv_search.visibility = View.VISIBLE
                    tv_title.visibility = View.GONE

                }else{
                    rl_search.visibility = View.GONE
                    tv_search.visibility = View.GONE
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = mData.get(p0).typeName
                }
            }

        })
    }

    /**
     * Public so that code holding this activity can replace the title text directly.
     */
    fun changeTitle(title: String) {
        tv_title.text = title
    }

    private fun initMenu() {

        val parameters = HashMap<String, String>()
        // optId "0" is also the id given to the local "all" entry below.
        parameters["optId"] = "0"

        HttpMethods.getInstance().pddMenuList(parameters, ProgressSubscriber<BaseModel<MenuList>>(this@GoodsActivity, object: ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>> {
            // On error nothing is added, so no tabs or pages are built.
            override fun onError(e: Throwable?) { }

            override fun onNext(t: BaseModel<MenuList>?) {
                // When isSuccess is false, the list stays empty and initAdapter is never called.
                if (t!!.isSuccess()){
                    val menu = Menu()
                    menu.typeName = "全部"
                    menu.optId = "0"
                    // The local entry is added before the server list, which puts it at index 0,
                    // the page that shows the search bar.
                    mData.add(menu)
                    mData.addAll(t.data.list)
                    initAdapter()
                }
            }
        },false))
    }
}
