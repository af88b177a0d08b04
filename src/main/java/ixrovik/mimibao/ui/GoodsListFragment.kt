/*
 * Shows a paged list of goods for the category passed in the "optId" argument, with a header that
 * holds sort toggles and a grid of category menu items. initData builds the request from the
 * shared page, rows, sort_type and keyWord state, and its callback refills mData and notifies the
 * wrapping adapter. Header clicks change sort_type or keyWord, reset page to 1 and call initData
 * again. init must build the header before the adapter, because the header view is attached to the
 * wrapper when the wrapper is created.
 */
package ixrovik.mimibao.ui

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import java.math.BigDecimal
import java.math.RoundingMode

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Goods
import ixrovik.mimibao.mvp.model.GoodsList
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.Utils

class GoodsListFragment : BasePullToRefreshFragment<Goods>() {
    /**
     * Delegates to initData, so the request uses whatever page number is current when this is
     * called.
     */
    override fun loadData() {
        initData()
    }

    /**
     * Holds the inflated header view, not a LayoutInflater; it is null until initHeaderView runs.
     */
    private var inflater: View? = null
    /**
     * Wraps commonAdapter so that the header occupies adapter position 0 ahead of the goods rows.
     */
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<Goods>? = null
    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * Sent as "sort_type": 0 comes from rl_1, 1 and 2 from rl_2, 3 and 4 from rl_3, and 5 and 6
     * from the handler that drives iv_up_4 and iv_down_4.
     */
    private var sort_type = 0
    override fun getContentLayoutId(): Int {
        return R.layout.good_all_fargment
    }

    private fun initData() {

        val map = HashMap<String, String>()
        // Throws if the fragment has no arguments bundle, so callers must supply "optId".
        map["optId"] = arguments!!.getString("optId")
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        map["sort_type"] = sort_type.toString()
        // The "keyword" parameter is sent only after a menu item has set a non-empty keyWord.
        if (keyWord.length > 0) {
            map["keyword"] = keyWord
        }
        HttpMethods.instance.pddGoodsList(map, ProgressSubscriber(context,
                object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<GoodsList>> {
                    // Failures are routed by page: page 1 counts as a failed refresh and any later
                    // page as a failed load-more.
                    override fun onError(throwable: Throwable?) {
                        if (page == 1) {
                            pullTorefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }

                    override fun onNext(t: BaseModel<GoodsList>?) {
                        if (t!!.isSuccess) {
                            // A successful response with no items on page 1 empties the list so
                            // that stale results from an earlier sort or keyword are not shown.
                            if (t.data.list == null || t.data.list.size == 0) {
                                if (page == 1) {
                                    mData.clear()
                                    headerAndFooterWrapper?.notifyDataSetChanged()
                                    pullTorefreshFail()
                                } else {
                                    loadMoreFail()
                                }
                            } else {
                                // Page 1 replaces the current contents, while later pages append
                                // to them.
                                if (page == 1) {
                                    mData.clear()
                                    pullToRefreshSuccess(t.data.list)
                                } else {
                                    loadMoreSuccess(t.data.list)
                                }
                                mData.addAll(t.data.list)

                                // Both adapters are notified only once the wrapper exists; before
                                // initAdapter runs, the data is stored without a redraw.
                                if (headerAndFooterWrapper != null) {
                                    headerAndFooterWrapper!!.notifyDataSetChanged()

                                    if (commonAdapter != null) {
                                        commonAdapter!!.notifyDataSetChanged()
                                    }
                                }
                            }

                        } else {
                            // A response that is not successful shows its message as a toast and
                            // is then routed by page the same way as an error.
                            context!!.toast(t.msg)
                            if (page == 1) {
                                pullTorefreshFail()
                            } else {
                                loadMoreFail()
                            }
                        }
                    }
                }, false))
    }

    private var mData = ArrayList<Goods>()
    private var commonAdapter: CommonAdapter<Goods>? = null
    /**
     * Empty means no category filter. It is set only by a menu click and is kept across sort
     * changes.
     */
    private var keyWord: String = ""
    /**
     * The header must be inflated before initAdapter hands it to the wrapper, and both must exist
     * before the first results arrive.
     */
    override fun init() {
        initHeaderView()
        initAdapter()
        initData()
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<Goods>(context, R.layout.goods_list_item_layout, mData) {
            override fun convert(holder: ViewHolder?, t: Goods?, position: Int) {
                val tv_market_price = holder!!.getView<TextView>(R.id.tv_market_price)
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                val tv_content = holder.getView<TextView>(R.id.tv_content)
                // Strike-through is added to the existing paint flags.
                tv_market_price.paint.flags = tv_market_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                GlideUtils.getInstance().initImage(context, t!!.goods_thumbnail_url, iv_image)

                // Prices are divided by 100 for display. For example, min_group_price 1990 and
                // coupon_discount 500 give (1990 - 500) / 100 = 14.9, which is rounded HALF_UP to
                // 2 places. Converting back to a double drops trailing zeros, so the view shows
                // "14.9".
                val couponPrice = BigDecimal((t.min_group_price.toDouble() - t.coupon_discount.toDouble()) / 100).setScale(2, RoundingMode.HALF_UP).toDouble()
                // The earning is couponPrice times promotion_rate divided by 1000. With
                // couponPrice 14.9 and promotion_rate 100 this gives 1.49 after rounding to 2
                // places.
                val makemoney = BigDecimal(couponPrice * t.promotion_rate.toDouble() / 1000).setScale(2, RoundingMode.HALF_UP).toDouble()
                holder.setText(R.id.tv_market_price, (t.min_group_price.toDouble() / 100).toString())
                        .setText(R.id.tv_new_price, couponPrice.toString())
                        .setText(R.id.tv_sales, "已售" + t.sales_tip + "件")
                        .setText(R.id.tv_sale_price, (t.coupon_discount.toDouble() / 100).toString() + "元")
                        .setText(R.id.tv_make_money, "赚" + makemoney + "元")

                val builder = SpannableStringBuilder()
                builder.append(":  ")
                builder.append(t.goods_name)
                var drawable = resources.getDrawable(R.mipmap.iv_goods_pdd_logo)
                // Sizes the logo to 30dp by 12dp so that it sits inline with the title text.
                drawable.setBounds(0, 0, Utils.dp2px(30, this@GoodsListFragment.context), Utils.dp2px(12, this@GoodsListFragment.context))
                val span = ImageSpan(drawable)
                // the logo replaces the leading ":" of the title
                builder.setSpan(span, 0, 1, 256)
                tv_content.text = builder
            }

        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Subtracts 1 because the click position counts the header row. Position 1 is the
                // first goods item, mData[0].
                val goods = mData[position - 1]
                val bundle = Bundle()
                bundle.putString("goodId", goods.goods_id)
                readyGo(GoodsDetailActivity::class.java, bundle)
            }

        })

        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter!!)
        headerAndFooterWrapper!!.addHeaderView(inflater)

        // view!! requires the fragment's view to exist already when init runs.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper
    }


    private fun initHeaderView() {
        inflater = View.inflate(context, R.layout.good_list_fargment_header, null)
        // Sets sort_type back to 0 and leaves every arrow unhighlighted, since initType clears
        // them first.
        inflater!!.findViewById<RelativeLayout>(R.id.rl_1).onClick {
            initType()
            sort_type = 0
            page = 1
            initData()
        }
        inflater!!.findViewById<RelativeLayout>(R.id.rl_2).onClick {
            initType()
            // Repeated taps alternate between 1 (up arrow) and 2 (down arrow). A tap while the
            // value is 2 goes back to 1.
            if (sort_type != 1) {
                sort_type = 1
                inflater!!.findViewById<ImageView>(R.id.iv_up_2).setImageResource(R.mipmap.iv_goods_arrow_up_choose)
            } else {
                sort_type = 2
                inflater!!.findViewById<ImageView>(R.id.iv_down_2).setImageResource(R.mipmap.iv_goods_arrow_down_choose)
            }
            page = 1
            initData()
        }
        inflater!!.findViewById<RelativeLayout>(R.id.rl_3).onClick {
            initType()
            // Works like the rl_2 toggle, alternating between 3 (up arrow) and 4 (down arrow).
            if (sort_type != 3) {
                sort_type = 3
                inflater!!.findViewById<ImageView>(R.id.iv_up_3).setImageResource(R.mipmap.iv_goods_arrow_up_choose)
            } else {
                sort_type = 4
                inflater!!.findViewById<ImageView>(R.id.iv_down_3).setImageResource(R.mipmap.iv_goods_arrow_down_choose)
            }
            page = 1
            initData()
        }
        inflater!!.onClick {
            initType()
            // Alternates between 5 and 6 and highlights iv_up_4 or iv_down_4.
            if (sort_type != 5) {
                sort_type = 5
                inflater!!.findViewById<ImageView>(R.id.iv_up_4).setImageResource(R.mipmap.iv_goods_arrow_up_choose)
            } else {
                sort_type = 6
                inflater!!.findViewById<ImageView>(R.id.iv_down_4).setImageResource(R.mipmap.iv_goods_arrow_down_choose)
            }
            page = 1
            initData()
        }


        initMenu()
    }

    var position = -1
    private var headerData = ArrayList<Menu>()
    private fun initMenu() {
        val map = HashMap<String, String>()
        map["optId"] = arguments!!.getString("optId")
        // Errors are ignored, so if this request fails the menu grid simply stays empty.
        HttpMethods.instance.pddMenuList(map, ProgressSubscriber(context,
                object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>> {
                    override fun onError(throwable: Throwable?) {
                    }

                    override fun onNext(t: BaseModel<MenuList>?) {
                        if (t!!.isSuccess) {
                            // Responses are appended to headerData, while the grid is built
                            // directly from this response's list.
                            headerData.addAll(t.data.list)
                            initHeaderAdapter(t.data.list)
                        }
                    }
                }, false))
    }

    private fun initHeaderAdapter(list: List<Menu>) {
        val adapter = object : CommonAdapter<Menu>(context, R.layout.goods_list_header_item_layout, list) {
            override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                val iv_image = holder!!.getView<ImageView>(R.id.iv_image)
                GlideUtils.getInstance().initImage(context, t!!.typeImg, iv_image)
                holder.setText(R.id.tv_content, t.typeName)
                // The selected item's text is drawn red (#f43334) and every other item grey
                // (#323232).
                if (position == this@GoodsListFragment.position) {
                    holder.setTextColor(R.id.tv_content, Color.parseColor("#f43334"))
                } else {
                    holder.setTextColor(R.id.tv_content, Color.parseColor("#323232"))
                }
            }
        }
        // Lays the menu out five per row, with 10dp spacing supplied by SpacesItemDecoration.
        inflater!!.findViewById<RecyclerView>(R.id.recyclerView_header).layoutManager = GridLayoutManager(context, 5)
        inflater!!.findViewById<RecyclerView>(R.id.recyclerView_header).addItemDecoration(SpacesItemDecoration(Utils.dp2px(10, context), 0))
        inflater!!.findViewById<RecyclerView>(R.id.recyclerView_header).adapter = adapter
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                page = 1
                // The menu grid has no header row, so position indexes list directly.
                keyWord = list[position].typeName
                this@GoodsListFragment.position = position
                // Redraws the grid so the red highlight moves to the clicked item before the new
                // page 1 is requested.
                adapter.notifyDataSetChanged()
                initData()
            }
        })
    }

    /**
     * Resets all six arrows to their normal images, so at most one arrow is highlighted after any
     * sort click.
     */
    private fun initType() {
        inflater!!.findViewById<ImageView>(R.id.iv_up_2).setImageResource(R.mipmap.iv_goods_arrow_up_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_up_3).setImageResource(R.mipmap.iv_goods_arrow_up_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_up_4).setImageResource(R.mipmap.iv_goods_arrow_up_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_down_2).setImageResource(R.mipmap.iv_goods_arrow_down_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_down_3).setImageResource(R.mipmap.iv_goods_arrow_down_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_down_4).setImageResource(R.mipmap.iv_goods_arrow_down_normal)
    }

    /**
     * Left empty; isBindEventBus returns false for this fragment.
     */
    override fun onEventComing(eventCenter: EventCenter<*>) {

    }
}
