/*
 * Shows a grid of menu entries and a VIP-purchase banner. init() registers WXUtils with the
 * activity, requests the menu list through HttpMethods, and sets up the banner's image and click.
 * When the reply succeeds, initAdapter fills a five-column RecyclerView with each Menu's name and
 * circular icon. A tap dispatches on menuType: a web page, a native screen chosen by menuUrl code,
 * a second request for a game address, the goods screen, a coupon web shop, or a WeChat mini
 * program. The list given to the adapter is the same one indexed on click, so positions line up.
 */
package ixrovik.mimibao.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.fragment_find2.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils

class FindFragment2 : BaseFragment() {

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_find2
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {

    }

    override fun init() {
        // Runs before the menu list is requested, so it comes before any jumpMiniProgram call made
        // by a type "6" item.
        WXUtils.rigist(activity)
        
        initHeaderRecyclerViewData()

        //会员购买触发
        iv_vip.onClick {
            readyGo(BuyVipActivity::class.java)
        }
        GlideUtils.getInstance().initImage(context, "http://images.cdn.example/rp-s-m-5165-1557127757362-81566-2-logo.png", iv_vip)
    }

    /**
     * 请求各种类型List
     */
    private fun initHeaderRecyclerViewData() {
        // The grid is built only in onNext, and only when isSuccess is true. Otherwise no adapter
        // is set and the header list shows nothing.
        HttpMethods.getInstance().menuList(ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>>{
            override fun onNext(t: BaseModel<MenuList>?) {
                if (t!!.isSuccess) {
                    initAdapter(t.data.list)

                }
            }

            override fun onError(throwable: Throwable?) {

            }

        }, false))
    }

    /**
     * 初始化Adapter 并且判断Type 来跳页面
     * @param list
     */
    private fun initAdapter(list: List<Menu>) {
        // Each cell binds menuName as text and loads menuIcon as a circular image through
        // GlideUtils.
        val commonAdapter: CommonAdapter<Menu> = object : CommonAdapter<Menu>(context, R.layout.find_list_header_list_item, list) {

            override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                holder!!.setText(R.id.tv_title, t!!.menuName)
                val iv_icon = holder.getView<ImageView>(R.id.iv_icon)
                GlideUtils.getInstance().initCircleImage(context, t.menuIcon, iv_icon)
            }

        }

        // Uses five columns, so, for example, 12 menus fill three rows of 5, 5 and 2.
        recyclerView_header.layoutManager = GridLayoutManager(context, 5)

        // Adds spacing of 10dp, converted to pixels by Utils.dp2px, between cells.
        recyclerView_header.addItemDecoration(SpacesItemDecoration(Utils.dp2px(10, context), 0))
        recyclerView_header.adapter = commonAdapter
        commonAdapter.setOnItemClickListener(object:MultiItemTypeAdapter.OnItemClickListener{

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The position indexes the same list that was handed to the adapter, so it maps
                // straight to the tapped Menu.
                val menu = list[position]
                // A menuType that matches no branch does nothing on tap. The same holds for a type
                // "0" code that is not listed.
                when (menu.menuType) {
                    "1" -> {
                        // Type "1" opens WebActivity with an empty title and the menu's menuUrl as
                        // content.
                        val intent = Intent()
                        intent.putExtra("title", "")
                        intent.putExtra("content", menu.menuUrl)

                        intent.setClass(context, WebActivity::class.java)
                        startActivity(intent)
                        if (menu.menuUrl == "11001") {

                        }
                    }

                    "0" ->
                        when (menu.menuUrl) {
                            //                    任务列表
                            "11001" -> readyGo(TaskListActivity::class.java)
                            //                    资讯
                            "11002" -> readyGo(NewsActivity::class.java)
                            "11004" -> {
                                //                打卡
                                readyGo(PunchCardActivity::class.java)
                            }

                            "11005" ->
                                //                话费补贴
                                if (InfoUtils.getVipLevel() == "1") {
                                    // For type "0" with code "11005", a VIP level of "1" shows a
                                    // dialog offering the VIP purchase. Any other level goes
                                    // straight to PrepaidRefillActivity.
                                    val dialogFragment = MyDialogFragment()
                                    dialogFragment.setContent("话费补贴仅为会员福利、充值会员即可享受")
                                    dialogFragment.show(childFragmentManager, "myDialogFragment")
                                    // OK leads to the VIP purchase screen. Cancel runs no extra
                                    // code here.
                                    dialogFragment.setClickListener(object :MyDialogFragment.ClickListener {
                                        override fun okClick() {
                                            readyGo(BuyVipActivity::class.java)
                                        }

                                        override fun cancelClick() {

                                        }

                                    })

                                } else {
                                    readyGo(PrepaidRefillActivity::class.java)
                                }
                            "11006" ->
                                MyLog.i("特惠加油")
                        }

                    "2" -> {
                        // Type "2" sends menuUrl as the "menuUrl" parameter to menuDetail. It
                        // opens GameActivity with the returned data.url only when that second
                        // reply succeeds.
                        val map = HashMap<String, String>()
                        map["menuUrl"] = menu.menuUrl
                        HttpMethods.getInstance().menuDetail(map, ProgressSubscriber(context, object:ProgressSubscriber.SubscriberOnNextListener<BaseModel<Menu>>{
                            override fun onNext(t: BaseModel<Menu>?) {
                                if (t!!.isSuccess) {
                                    val intent1 = Intent()
                                    intent1.putExtra("title", "")
                                    intent1.putExtra("content", t.data.url)

                                    intent1.setClass(context, GameActivity::class.java)
                                    startActivity(intent1)
                                }
                            }

                            override fun onError(throwable: Throwable?) {

                            }

                        }, false))
                    }

                    "5" -> {
                        // Type "5" opens GoodsActivity with no extras.
                        val goodsIntent = Intent()
                        goodsIntent.setClass(context, GoodsActivity::class.java)
                        startActivity(goodsIntent)
                    }

                    "3" -> {
                        // Type "3" ignores the menu's own fields. It opens WebShopActivity with a
                        // fixed title, a type of "1" and a fixed coupon page address.
                        val taoBaoIntent = Intent()
                        taoBaoIntent.putExtra("title", "大额优惠券")
                        taoBaoIntent.putExtra("type", "1")
                        taoBaoIntent.putExtra("content", "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_TAOBAO_PID")

                        taoBaoIntent.setClass(context, WebShopActivity::class.java)
                        startActivity(taoBaoIntent)
                    }

                    "6" -> WXUtils.jumpMiniProgram(menu.menuMsg, menu.menuUrl)
                }
            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
    }
}
