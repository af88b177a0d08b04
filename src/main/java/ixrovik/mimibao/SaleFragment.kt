/*
 * Shows a vertical list of product categories, each holding a five-column grid of commodity icons,
 * with a grid of shortcut menus as a header above it. init inflates the header view first and then
 * starts two requests. One request fills the header view when its menu list arrives. The other
 * builds the category list and attaches that same header view to it, so both depend on the shared
 * inflate field being set before either callback runs. Item clicks open another activity, either
 * at once or after a further request returns a URL.
 */
package ixrovik.mimibao

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper
import org.json.JSONObject
import org.jetbrains.anko.toast
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.HWMenu
import ixrovik.mimibao.mvp.model.HWMenuList
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.ui.BaseFragment
import ixrovik.mimibao.ui.BuyVipActivity
import ixrovik.mimibao.ui.GameActivity
import ixrovik.mimibao.ui.GoodsActivity
import ixrovik.mimibao.ui.NewsActivity
import ixrovik.mimibao.ui.PrepaidRefillActivity
import ixrovik.mimibao.ui.PunchCardActivity
import ixrovik.mimibao.ui.TaskListActivity
import ixrovik.mimibao.ui.WebShopActivity
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils

/**
 * 销售
 */
class SaleFragment : BaseFragment() {

    /**
     * Created once in initHeaderRecyclerView and never replaced. initHeaderView fills it and
     * initRecyclerViewAdapter mounts it as the list header, so both dereference it with !!.
     */
    private var inflate: View? = null
    /**
     * Reassigned on every category row bind, so it holds only the adapter of the row bound most
     * recently. Each row's click listener captures its own HWMenu through the closure rather than
     * reading this field.
     */
    internal var itemCommonAdapter: CommonAdapter<Menu>? = null

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_sale
    }

    /**
     * WXUtils.rigist runs here, before any header click can reach WXUtils.jumpMiniProgram.
     * initHeaderRecyclerView runs before initHWMenu so that inflate is already set when the
     * category adapter adds it as a header.
     */
    override fun init() {
        WXUtils.rigist(activity)
        initHeaderRecyclerView()
        initHWMenu()
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {

    }

    private fun initHeaderRecyclerView() {

        // The view is inflated with a null root, so it has no parent until HeaderAndFooterWrapper
        // adds it. Layout attributes on the XML root are not applied at this point.
        inflate = View.inflate(context, R.layout.item_layout, null)
        initHeaderRecyclerViewData()
    }

    private fun initHWMenu() {
        // On success the category list is built. On a failed response the server message is shown
        // as a toast. A null model throws at t!!.
        HttpMethods.getInstance().hwMenu(ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<HWMenuList>> {
            override fun onNext(t: BaseModel<HWMenuList>?) {
                if (t!!.isSuccess()) {
                    initRecyclerViewAdapter(t.data.list)
                } else {
                    context!!.toast(t.msg)

                }
            }

            override fun onError(throwable: Throwable?) {

            }
        }, false))
    }

    /**
     * Builds one row per HWMenu, and each row holds a nested RecyclerView of that category's
     * commodities. Rows are recycled, so convert rebuilds the inner adapter and click listener on
     * every bind.
     */
    private fun initRecyclerViewAdapter(data: List<HWMenu>) {

        val adapter = object : CommonAdapter<HWMenu>(context, R.layout.sale_item_layout, data) {
            override fun convert(holder: ViewHolder?, t: HWMenu?, position: Int) {
                val rv = holder!!.getView<RecyclerView>(R.id.recyclerView_header)
                holder.setText(R.id.tv_content, t!!.categoryName)
                itemCommonAdapter =
                    object : CommonAdapter<Menu>(context, R.layout.find_list_header_list_item, t.list) {
                        override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                            holder!!.setText(R.id.tv_title, t!!.commodityName)
                            val imageView = holder.getView<ImageView>(R.id.iv_icon)
                            GlideUtils.getInstance().initCircleImage(context, t.commodityLogo, imageView)

                        }
                    }
                itemCommonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                    override fun onItemClick(p0: View?, p1: RecyclerView.ViewHolder?, position: Int) {
                        // t here is the HWMenu from the enclosing convert. Inside onNext below,
                        // the response parameter shadows that name. Example: tapping the third
                        // icon of a row reads t.list[2].
                        val menu = t.list[position]
                        HttpMethods.getInstance().hwMenuItem(menu.commodityId, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
                            override fun onNext(t: BaseModel<JsonObject>?) {
                                if (t!!.isSuccess()) {
                                    // The Gson JsonObject is turned back into text and reparsed
                                    // with org.json to read "url". getString throws JSONException
                                    // if the key is absent.
                                    val jsonObject = JSONObject(t.data.toString())
                                    val url = jsonObject.getString("url")
                                    val intent = Intent()
                                    intent.putExtra("title", menu.commodityName)
                                    intent.putExtra("content", url)
                                    intent.putExtra("flag", false)
                                    intent.setClass(context, GameActivity::class.java)
                                    startActivity(intent)
                                }
                            }

                            override fun onError(e: Throwable?) {

                            }
                        }, false))
                    }

                    override fun onItemLongClick(p0: View?, p1: RecyclerView.ViewHolder?, p2: Int): Boolean {
                        return false
                    }
                })
                // A recycled row keeps the decorations already on its RecyclerView. Without this
                // count check, every rebind would add another spacing decoration to the same grid.
                rv.layoutManager = GridLayoutManager(context, 5)
                if (rv.itemDecorationCount == 0)
                    rv.addItemDecoration(SpacesItemDecoration(Utils.dp2px(6, context), 0))
                rv.adapter = itemCommonAdapter
            }
        }
        // requireView throws IllegalStateException if the response arrives after the fragment's
        // view has been destroyed.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The wrapper puts the header at adapter position 0, so category i appears at list
        // position i + 1.
        val headerAndFooterWrapper = HeaderAndFooterWrapper<Any>(adapter)

        headerAndFooterWrapper.addHeaderView(inflate)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper

    }

    /**
     * Requests the header shortcut menus. Only a successful response changes the UI.
     */
    private fun initHeaderRecyclerViewData() {
        HttpMethods.getInstance().menuList(ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>> {
            override fun onNext(t: BaseModel<MenuList>?) {
                if (t!!.isSuccess()) {
                    initHeaderView(t.data.list)
                }
            }

            override fun onError(throwable: Throwable?) {

            }
        }, false))
    }

    private fun initHeaderView(list: List<Menu>) {


        // This local variable shadows the field of the same name, so the header grid never touches
        // the field used by the category rows.
        val itemCommonAdapter = object : CommonAdapter<Menu>(context, R.layout.find_list_header_list_item, list) {
            override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                holder!!.setText(R.id.tv_title, t!!.menuName)
                val imageView = holder.getView<ImageView>(R.id.iv_icon)
                GlideUtils.getInstance().initImage(context, t.menuIcon, imageView)
            }
        }
        // Hides rl_pb inside the header view once menu data has arrived.
        inflate!!.findViewById<RelativeLayout>(R.id.rl_pb).visibility = View.GONE
        inflate!!.findViewById<RecyclerView>(R.id.recyclerView_header).layoutManager = GridLayoutManager(context, 5)
        // The decoration is added here without a count check, unlike in the category rows. This
        // method runs once per successful menu response.
        inflate!!.findViewById<RecyclerView>(R.id.recyclerView_header).addItemDecoration(SpacesItemDecoration(Utils.dp2px(8, context), 0))
        inflate!!.findViewById<RecyclerView>(R.id.recyclerView_header).adapter = itemCommonAdapter

        itemCommonAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(p0: View?, p1: RecyclerView.ViewHolder?, position: Int) {
                val menu = list[position]
                // menuType selects the action. "0" opens a screen chosen by the code in menuUrl.
                // "1" opens menuUrl directly in GameActivity. "2" first asks menuDetail for a URL.
                // "3" opens a fixed web page. "5" opens GoodsActivity. "6" launches a mini
                // program. Any other value does nothing.
                when (menu.menuType) {
                    "0" -> {
                        // For type "0", menuUrl is matched against fixed codes, and a code not
                        // listed here does nothing. Only "11005" waits for a menuDetail response
                        // before opening PrepaidRefillActivity.
                        when (menu.menuUrl) {
                            "11001" -> readyGo(TaskListActivity::class.java)
                            "11002" -> {
                                readyGo(NewsActivity::class.java)
                            }
                            "11005" -> {

                                val map = HashMap<String, String>()
                                // menuUrl!! throws if the menu has no menuUrl, before any request
                                // is sent.
                                map["menuUrl"] = menu.menuUrl!!
                                HttpMethods.getInstance().menuDetail(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Menu>> {
                                    override fun onNext(t: BaseModel<Menu>?) {
                                        if (t!!.isSuccess()) {
                                            val intent = Intent()
                                            intent.putExtra("title", "")
                                            intent.putExtra("content", t.data.url)
                                            intent.setClass(context, PrepaidRefillActivity::class.java)
                                            startActivity(intent)
                                        }
                                    }

                                    override fun onError(e: Throwable?) {

                                    }
                                }, false))
                            }
                            "11004" -> { readyGo(PunchCardActivity::class.java)
                            }
                            "11006" ->  readyGo(BuyVipActivity::class.java)
                        }
                    }
                    "1" -> {
                        // menuUrl is passed unchanged as the "content" extra, without any server
                        // lookup.
                        val intent = Intent()
                        intent.putExtra("title", "")
                        intent.putExtra("content", menu.menuUrl)
                        intent.setClass(context, GameActivity::class.java)
                        startActivity(intent)
                        if (menu.menuUrl == "11001"){

                        }
                    }
                    "2" -> {
                        val map = HashMap<String, String>()
                        // The same menuDetail request as code "11005", but the returned URL is
                        // opened in GameActivity.
                        map["menuUrl"] = menu.menuUrl!!
                        HttpMethods.getInstance().menuDetail(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Menu>> {
                            override fun onNext(t: BaseModel<Menu>?) {
                                if (t!!.isSuccess()) {
                                    val intent = Intent()
                                    intent.putExtra("title", "")
                                    intent.putExtra("content", t.data.url)
                                    intent.setClass(context, GameActivity::class.java)
                                    startActivity(intent)
                                }
                            }

                            override fun onError(e: Throwable?) {

                            }
                        }, false))
                    }
                    "3"-> {
                        val intent = Intent()
                                        intent.putExtra("title", "大额优惠券")
                                        intent.putExtra("type","1")
                                        intent.putExtra("content", "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_TAOBAO_PID")
                                        intent.setClass(context, WebShopActivity::class.java)
                                        startActivity(intent)
                    }
                    "5"-> {
                        val intent = Intent()
                        intent.setClass(context, GoodsActivity::class.java)
                        startActivity(intent)
                    }
                    "6"->{
                        // Passes menuMsg and menuUrl, in that order, to WXUtils.jumpMiniProgram.
                        WXUtils.jumpMiniProgram(menu.menuMsg,menu.menuUrl)
                    }
                    else ->{
                    }
                }
            }

            override fun onItemLongClick(p0: View?, p1: RecyclerView.ViewHolder?, p2: Int): Boolean {
                return false
            }
        })

    }
}
