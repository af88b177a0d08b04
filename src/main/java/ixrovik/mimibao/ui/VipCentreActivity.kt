/*
 * Shows the user's membership page: the profile, three swipeable privilege cards, and two progress
 * bars toward the next level. Loading runs as a chain of requests, and each step starts only from
 * the previous one's successful onNext: initUser sets userType, getGroupTotalNum sets
 * relevanceNum, getUserNextTotalNum sets directlyNum1 and directlyNum2, and initData builds the
 * cards and calls initRecyclerView. This order means every field is written before changePB reads
 * it. An unsuccessful or failed response stops the chain and leaves the page partly filled. After
 * loading, changePB runs once for the initial userType and again whenever the pager settles on a
 * different card.
 */
package ixrovik.mimibao.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Level
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.Utils

import www.linwg.org.lib.LCardView

class VipCentreActivity : ToolsBaseActivity() {
    /**
     * initUser sets this from the server's userLevel, one lower: "2"→"1", "3"→"2", "4"→"3". Any
     * other level keeps "0", which matches no branch in the later when blocks.
     */
    private var userType: String = "0" //0==普通用户 1==创客 2==经理 3==合伙人
    /**
     * Last card index the pager settled on. It starts at -1 so that the first idle snap counts as
     * a change, even onto card 0.
     */
    private var oldPosition = -1  //左右滑动的position
    //直属团队
    private var directlyNum1 = 0 //直属团队升级经理的数量
    /**
     * changePB reads directlyNum2 for card 1 and directlyNum1 for any other card.
     */
    private var directlyNum2 = 0 //直属团队升级合伙人的数量
    /**
     * Stays at its last value, 0 on first load, unless userType is "1" or "2" when the group
     * totals arrive.
     */
    private var relevanceNum = 0 //关联团队数量
    override fun init() {
        findViewById<ImageView>(R.id.iv_left).onClick {
            finish()
        }
        // Starts the whole request chain. The invite button below does not depend on its result.
        initUser()
        findViewById<Button>(R.id.bt_invite).onClick {
            // The share sheet gets all of its settings as Bundle arguments, and the user's ID goes
            // in both as part of shareUrl and under its own agentId key.
            val shareFragment = ShareFragment()
            val bundle = Bundle()
            bundle.putString("type", "2")
            bundle.putBoolean("showMiniApp", true)
            bundle.putString("shareUrl", "https://server.example/xl-interface/home/web/shareLogin?agentId=${InfoUtils.getID()}")
            bundle.putString("agentId", InfoUtils.getID())
            bundle.putString("shareTitle", resources.getString(R.string.share_title))
            bundle.putString("shareContent", resources.getString(R.string.share_content))
            shareFragment.arguments = bundle
            shareFragment.show(supportFragmentManager, "shareFragment")
        }
    }

    /**
     * 关联团队统计
     */
    private fun getGroupTotalNum() {
        // The related-team count is the sum of the level two, three and four totals. For example,
        // 2, 1 and 0 give 3. If any of the three counts is null, the !! throws inside onNext.
        HttpMethods.getInstance().groupNextTotal(InfoUtils.getID(), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Level>> {
            override fun onNext(t: BaseModel<Level>?) {
                if (t!!.isSuccess()) {
                    // userType "3" has no branch, so relevanceNum keeps its earlier value.
                    when (userType) {
                        "1" -> {
                            //关联团队为2级+3级+4级之和
                            relevanceNum = t.data.levelTwoNum?.toInt()!! + t.data.levelThreeNum?.toInt()!! + t.data.levelFourNum?.toInt()!!
                        }
                        "2" -> {
                            //关联团队为2级+3级+4级之和
                            relevanceNum = t.data.levelTwoNum?.toInt()!! + t.data.levelThreeNum?.toInt()!! + t.data.levelFourNum?.toInt()!!
                        }
                    }
                    MyLog.i("关联团队" + relevanceNum)
                    // Runs only on a successful response, so the direct-team request always
                    // follows this one.
                    getUserNextTotalNum() //获取用户相关等级直属团队人数
                }
            }

            override fun onError(e: Throwable?) {

            }

        }, true))
    }

    /**
     * 用户下一个等级直属团队统计
     */
    private fun getUserNextTotalNum() {
        // directlyNum1 sums levels two to four and directlyNum2 sums levels three and four. With
        // 2, 1 and 0 they become 3 and 1, so for non-negative counts directlyNum2 never exceeds
        // directlyNum1.
        HttpMethods.getInstance().userNextTotal(InfoUtils.getID(), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Level>> {
            override fun onNext(t: BaseModel<Level>?) {
                if (t!!.isSuccess()) {
                    when (userType) {
                        "1" -> {
                            //直属团队为2级+3级+4级之和 以及3级+4级之和
                            directlyNum1 = t.data.levelTwoNum?.toInt()!! + t.data.levelThreeNum?.toInt()!! + t.data.levelFourNum?.toInt()!!
                            directlyNum2 = t.data.levelThreeNum?.toInt()!! + t.data.levelFourNum?.toInt()!!
                        }
                        "2" -> {
                            //直属团队为2级+3级+4级之和 以及3级+4级之和
                            directlyNum1 = t.data.levelTwoNum?.toInt()!! + t.data.levelThreeNum?.toInt()!! + t.data.levelFourNum?.toInt()!!
                            directlyNum2 = t.data.levelThreeNum?.toInt()!! + t.data.levelFourNum?.toInt()!!
                        }

                    }
                    MyLog.i("用户等级为${userType}直属团队升级经理$directlyNum1" + "直属团队升级合伙人$directlyNum2")
                    // The cards are built only once both team totals are in place, because
                    // initRecyclerView calls changePB, which reads them.
                    initData()
                }
            }

            override fun onError(e: Throwable?) {

            }

        }, false))
    }

    private fun initUser() {
        HttpMethods.getInstance().mineDetail(InfoUtils.getID(), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess()) {
                    findViewById<TextView>(R.id.tv_name).text = t.data.userName
                    GlideUtils.getInstance().initCircleImage(MyApplication.context, t.data.userHeadimg, findViewById<ImageView>(R.id.iv_header))
                    // Maps the server level to the local userType and loads the matching badge.
                    // For any other level, userType stays "0" and no badge image is loaded.
                    when (t.data.userLevel) {
                        "2" -> {
                            userType = "1"
                            findViewById<TextView>(R.id.tv_type).text = "创客"
                            GlideUtils.getInstance().initImage(this@VipCentreActivity, R.mipmap.iv_vip1, findViewById<ImageView>(R.id.iv_vip_level))
                        }
                        "3" -> {
                            userType = "2"
                            findViewById<TextView>(R.id.tv_type).text = "经理"
                            GlideUtils.getInstance().initImage(this@VipCentreActivity, R.mipmap.iv_vip2, findViewById<ImageView>(R.id.iv_vip_level))
                        }
                        "4" -> {
                            userType = "3"
                            findViewById<TextView>(R.id.tv_type).text = "合伙人"
                            GlideUtils.getInstance().initImage(this@VipCentreActivity, R.mipmap.iv_vip3, findViewById<ImageView>(R.id.iv_vip_level))

                        }
                    }
                    // Continues the chain on every successful response, including levels that
                    // matched no branch above.
                    getGroupTotalNum()
                } else {
                    // An unsuccessful response shows its message and makes no further requests.
                    toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {

            }

        }, true))
    }

    private fun initData() {
        // Requests menu group "3" and splits its entries by menuType into three lists, "1", "2"
        // and "3". Entries with any other menuType are dropped. The result always holds exactly
        // three MenuList cards, some possibly empty, and initRecyclerView's position-based
        // branches rely on that order.
        HttpMethods.getInstance().menuList("3", ProgressSubscriber(MyApplication.context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>> {
            override fun onNext(t: BaseModel<MenuList>?) {
                if (t!!.isSuccess()) {
                    val mData1 = java.util.ArrayList<Menu>()
                    val mData2 = java.util.ArrayList<Menu>()
                    val mData3 = java.util.ArrayList<Menu>()
                    for (menu in t.data.list) {
                        when (menu.menuType) {
                            "1" -> {
                                mData1.add(menu)
                            }
                            "2" -> {
                                mData2.add(menu)
                            }
                            "3" -> {
                                mData3.add(menu)
                            }
                        }
                    }
                    // The card adapter does not read these titles. It writes its own title from
                    // the card position.
                    val m1 = MenuList()
                    m1.title = "创客特权"
                    m1.list = java.util.ArrayList()
                    m1.list!!.addAll(mData1)
                    val m2 = MenuList()
                    m2.title = "经理特权"
                    m2.list = java.util.ArrayList()
                    m2.list!!.addAll(mData2)
                    val m3 = MenuList()
                    m3.title = "合伙人特权"
                    m3.list = java.util.ArrayList()
                    m3.list!!.addAll(mData3)
                    val mData = java.util.ArrayList<MenuList>()
                    mData.add(m1)
                    mData.add(m2)
                    mData.add(m3)
                    initRecyclerView(mData)
                }
            }

            override fun onError(e: Throwable?) {

            }

        }, false))
    }


    /**
     * Shows each MenuList as one page of a horizontal list, with its menus in a three-column grid.
     * The card the list settles on drives the progress section.
     */
    private fun initRecyclerView(mData: java.util.ArrayList<MenuList>) {
        val mAdapter = object : CommonAdapter<MenuList>(this, R.layout.vip_equity_item, mData) {
            override fun convert(holder: ViewHolder?, t: MenuList?, position: Int) {
                val view_1 = holder!!.getView<View>(R.id.view_1)
                val view_2 = holder.getView<View>(R.id.view_2)
                val ll_vip_equity_bg = holder.getView<LinearLayout>(R.id.ll_vip_equity_bg)
                val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
                // Styling comes from the adapter position, not from the MenuList contents, so the
                // card order built in initData must stay 1, 2, 3.
                when (position) {
                    0 -> {
                        holder.setText(R.id.tv_title, "创客特权")
                                .setTextColor(R.id.tv_title, Color.parseColor("#694509"))
                        ll_vip_equity_bg.setBackgroundResource(R.drawable.ll_vip_equity_bg_1)
                        view_1.setBackgroundColor(Color.parseColor("#694509"))
                        view_2.setBackgroundColor(Color.parseColor("#694509"))
                    }
                    1 -> {
                        holder.setText(R.id.tv_title, "经理特权")
                                .setTextColor(R.id.tv_title, Color.parseColor("#694509"))
                        ll_vip_equity_bg.setBackgroundResource(R.drawable.ll_vip_equity_bg_2)
                        view_1.setBackgroundColor(Color.parseColor("#694509"))
                        view_2.setBackgroundColor(Color.parseColor("#694509"))
                    }
                    2 -> {
                        holder.setText(R.id.tv_title, "合伙人特权")
                                .setTextColor(R.id.tv_title, Color.parseColor("#DEB56F"))
                        ll_vip_equity_bg.setBackgroundResource(R.drawable.ll_vip_equity_bg_3)
                        view_1.setBackgroundColor(Color.parseColor("#DEB56F"))
                        view_2.setBackgroundColor(Color.parseColor("#DEB56F"))
                    }
                }
                // A new inner adapter is built on every bind so that the grid shows the list of
                // the card bound now. The outer position is captured here for the click handler
                // below.
                val mAdapter1 = object : CommonAdapter<Menu>(mContext, R.layout.vip_equity_list_item_layout, mData!![position].list) {
                    override fun convert(holder: ViewHolder, menu: Menu, position: Int) {
                        holder.setText(R.id.tv_title, menu.menuName)
                                .setText(R.id.tv_msg, menu.menuMsg)
                        val iv_img = holder.getView<ImageView>(R.id.iv_img)
                        // Type "3" menus get light text to suit the third card's background; every
                        // other type gets dark text.
                        if (menu.menuType == "3") {
                            holder.setTextColor(R.id.tv_title, Color.parseColor("#DEB56F"))
                                    .setTextColor(R.id.tv_msg, Color.parseColor("#D2D2D2"))
                        } else {
                            holder.setTextColor(R.id.tv_title, Color.parseColor("#000000"))
                                    .setTextColor(R.id.tv_msg, Color.parseColor("#976510"))
                        }
                        GlideUtils.getInstance().initCircleImage(mContext, menu.menuIcon, iv_img)
                    }
                }
                //为所有的View加上点击事件
                mAdapter1.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, viewHolder: RecyclerView.ViewHolder, position1: Int) {
                        // position is the outer card index captured from convert, and position1 is
                        // the tapped grid cell, so together they select the tapped menu.
                        val menu = mData!![position].list!![position1]
                        val intent = Intent()
                        // WebActivity receives the menu name under "title" and its URL under
                        // "content".
                        intent.putExtra("title", menu.menuName)
                        intent.putExtra("content", menu.menuUrl)
                        intent.setClass(mContext, WebActivity::class.java)
                        mContext.startActivity(intent)

                    }

                    // Returning false leaves long presses unhandled, so they fall through to
                    // normal handling.
                    override fun onItemLongClick(view: View, viewHolder: RecyclerView.ViewHolder, position: Int): Boolean {
                        return false
                    }
                })

                // Only the first bind of a given inner RecyclerView sets its layout manager and
                // spacing. Later binds of the recycled view skip this, so decorations do not
                // stack. The adapter is set on every bind, as the view may now show another card.
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.layoutManager = GridLayoutManager(mContext, 3)
                    recyclerView.addItemDecoration(SpacesItemDecoration(Utils.dp2px(8, mContext), 0))

                }
                recyclerView.adapter = mAdapter1
            }
        }
        //对RecyclerView进行滑动到指定位置的priview操作
        val pagerSnapHelper = PagerSnapHelper()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        pagerSnapHelper.attachToRecyclerView(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //向左或者右滑动的时候回调
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only attached children are scaled. A card whose left edge sits half its width
                // from the start padding gets min(1, 0.5) * 0.1 = 0.05, which gives scaleY 0.95.
                // At a full width or more away, the shrink stays at 0.9.
                val childCount = recyclerView.childCount

                for (i in 0 until childCount) {
                    val child = recyclerView.getChildAt(i)
                    //离开起始位置越远 纵向缩放越小 最多缩小10%
                    child.scaleY = 1 - Math.min(1.0f, (Math.abs(child.left - recyclerView.paddingStart) * 1.0f / child.width)) * 0.1f
                }

            }

            //滑动状态变化的回调
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                // When no view is found to snap to, position falls back to 0.
                val snapView = pagerSnapHelper.findSnapView(layoutManager)
                val position = if (snapView != null) layoutManager!!.getPosition(snapView) else 0
                // newState 0 is RecyclerView.SCROLL_STATE_IDLE. The oldPosition check keeps
                // repeated idle events on the same card from redoing the work below.
                if (newState == 0 && oldPosition != position) {
                    oldPosition = position
                    recyclerView.smoothScrollToPosition(position);
                    // Rebinds every card, which also rebuilds each card's inner grid adapter.
                    mAdapter.notifyDataSetChanged()
                    // Card 0 targets 5 direct and 50 related members, and card 1 targets 4 and
                    // 300. Card 2 hides cardLabel and leaves the bars unchanged.
                    when (position) {
                        0 -> {
                            findViewById<LCardView>(R.id.cardLabel).visibility = View.VISIBLE
                            changePB(5, 50, position)
                        }
                        1 -> {
                            findViewById<LCardView>(R.id.cardLabel).visibility = View.VISIBLE
                            changePB(4, 300, position)
                        }
                        2 -> {
                            findViewById<LCardView>(R.id.cardLabel).visibility = View.GONE

                        }
                    }
                }
            }
        })
        // The starting card follows userType. For "0" no branch matches, so the list stays at card
        // 0 and cardLabel keeps its layout default.
        when (userType) {
            "1" -> {
                findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
                findViewById<LCardView>(R.id.cardLabel).visibility = View.VISIBLE
                changePB(5, 50, 0)
            }
            "2" -> {
                findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(1)
                findViewById<LCardView>(R.id.cardLabel).visibility = View.VISIBLE
                changePB(4, 300, 1)
            }
            "3" -> {
                findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(2)
                findViewById<LCardView>(R.id.cardLabel).visibility = View.GONE
            }
        }
    }

    /**
     * Sets both bar maxima, picks the current direct count, caps each progress value at its
     * maximum, and writes the labels. Card 1 reads directlyNum2 and other cards read directlyNum1;
     * for userType "3" or "0" the direct count stays 0. Example: userType "2" on card 1, with
     * directlyNum2 = 6 and relevanceNum = 120, gives progress 4 of 4 and 120 of 300.
     */
    private fun changePB(totalDirectNum: Int, totalRelevanceNum: Int, position: Int) {
        findViewById<ProgressBar>(R.id.pb_directly).max = totalDirectNum //升级所需直属团队总数量
        findViewById<ProgressBar>(R.id.pb_relevance).max = totalRelevanceNum //升级所需关联团队总数量
        //获取当前直属团队数量
        var nowDirectNum = 0 //直属团队数
        when (userType) {
            "1" -> {
                nowDirectNum = if (position == 1) {
                    directlyNum2
                } else {
                    directlyNum1
                }
            }
            "2" -> {
                nowDirectNum = if (position == 1) {
                    directlyNum2
                } else {
                    directlyNum1
                }

            }
        }
        if (nowDirectNum > totalDirectNum) {
            findViewById<ProgressBar>(R.id.pb_directly).progress = totalDirectNum //直属团队当前进度值 不超过所需总数

        } else {
            findViewById<ProgressBar>(R.id.pb_directly).progress = nowDirectNum //直属团队当前进度值 不超过所需总数

        }
        if (relevanceNum > totalRelevanceNum) {
            findViewById<ProgressBar>(R.id.pb_relevance).progress = totalRelevanceNum //关联团队当前进度值 不超过所需总数
        } else {
            findViewById<ProgressBar>(R.id.pb_relevance).progress = relevanceNum //关联团队当前进度值 不超过所需总数
        }
        // The text labels show the counts before capping, so with the example above the direct
        // label reads 6/4 while its bar is full.
        if (position == 1) {
            findViewById<TextView>(R.id.tv_directly_num).text = "${nowDirectNum}/${totalDirectNum}经理"
            findViewById<TextView>(R.id.tv_relevance_num).text = "${relevanceNum}/${totalRelevanceNum}创客"
            findViewById<TextView>(R.id.tv_describe).text = "直属团队${totalDirectNum}名经理，关联团队中有${totalRelevanceNum}名创客以上级即可升级为合伙人"

        } else {
            findViewById<TextView>(R.id.tv_directly_num).text = "${nowDirectNum}/${totalDirectNum}创客"
            findViewById<TextView>(R.id.tv_relevance_num).text = "${relevanceNum}/${totalRelevanceNum}创客"
            findViewById<TextView>(R.id.tv_describe).text = "直属团队${totalDirectNum}名创客，关联团队中有${totalRelevanceNum}名创客以上级即可升级为经理"

        }
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    /**
     * Returning false here goes with the empty onEventComming above: this screen takes no events.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * This layout must hold every view id that this activity looks up with findViewById.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.activity_vip_centre
    }
}
