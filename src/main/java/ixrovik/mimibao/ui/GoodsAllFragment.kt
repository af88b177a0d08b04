/*
 * Shows a paged, pull-to-refresh list of goods under a header that holds a banner and sort tabs.
 * init must build the header first, because initAdapter adds that header view to the
 * HeaderAndFooterWrapper, and only then does it request the first page. Every load goes through
 * initData, which sends the current page, rows, sort_type and optional keyword. It then passes the
 * result to the base class refresh or load-more callbacks, depending on whether page is 1. Tab
 * clicks, the keyword event and loadData all change this shared state and rerun initData, while
 * mData is the list the adapter renders.
 */
package ixrovik.mimibao.ui

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Goods
import ixrovik.mimibao.mvp.model.GoodsList
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.Utils

class GoodsAllFragment : BasePullToRefreshFragment<Goods>() {
    private var headerAndFooterWrapper: HeaderAndFooterWrapper<Goods>? = null
    private var commonAdapter: CommonAdapter<Goods>? = null
    /**
     * Holds the inflated header view, not an inflater; BannerOnNextListener also reads it to find
     * the banner.
     */
    var inflater :View?=null
    /**
     * Sort code sent to the server: 0 for the first tab, 1 or 2 for the second, 3 or 4 for the
     * third and 5 or 6 for the header-wide click, with the second of each pair chosen on a repeat
     * tap.
     */
    private var sort_type  = 0
    private var mData : ArrayList<Goods> = ArrayList<Goods>()
    private var keyWord="";
    override fun isBindEventBus(): Boolean {
        return true
    }

    override fun init() {
        initHeaderView()
        initAdapter()
        initData()
    }

    private fun initData() {
        // The keyword is added only when non-empty, so without a keyword the request carries no
        // search filter.
        var map :HashMap<String, String> = HashMap()
        map.put("optId","0")
        map.put("page",page.toString())
        map.put("rows",rows.toString())
        map.put("sort_type",sort_type.toString())
        if(keyWord.length>0){
            map.put("keyword",keyWord)
        }
        HttpMethods.getInstance().pddGoodsList(map,ProgressSubscriber(context,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<GoodsList>>{
            override fun onNext(t: BaseModel<GoodsList>?) {
                if (t!!.isSuccess){
                    // A null or empty list counts as a failed refresh or load-more and leaves
                    // mData unchanged.
                    if (t.data.list!=null&&t.data.list.size!=0){
                        if (page==1){
                            // Page 1 replaces the list, so old items are cleared before the new
                            // ones are appended below.
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        }else{
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)
                        // Notifies only once the wrapper exists, so a response that arrives before
                        // initAdapter only fills mData.
                        headerAndFooterWrapper?.let {
                            headerAndFooterWrapper?.notifyDataSetChanged()
                            commonAdapter?.notifyDataSetChanged()
                        }
                    }else{
                        if (page==1){
                            pullTorefreshFail()
                        }else{
                            loadMoreFail()
                        }
                    }
                }else{
                    context!!.toast(t.msg)
                    if (page==1){
                        pullTorefreshFail()
                    }else{
                        loadMoreFail()
                    }
                }
            }

            override fun onError(throwable: Throwable?) {
                if (page==1){
                    pullTorefreshFail()
                }else{
                    loadMoreFail()
                }
            }

        },false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<Goods>(context,R.layout.goods_list_item_layout,mData) {
            override fun convert(holder: ViewHolder?, t: Goods?, position: Int) {
                val tvOldPrice = holder!!.getView<TextView>(R.id.tv_old_price)
                val imageView = holder!!.getView<ImageView>(R.id.image)
                val tvTitle = holder.getView<TextView>(R.id.tv_title)

                //添加中划线
                tvOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                GlideUtils.getInstance().initImage(this@GoodsAllFragment.context,t!!.goods_thumbnail_url,imageView)
                // Prices are divided by 100 and rounded half-up to two places; for example,
                // min_group_price 1990 and coupon_discount 500 give (1990 - 500) / 100 = 14.9.
                val salePrice = BigDecimal((t!!.min_group_price.toDouble() - t!!.coupon_discount.toDouble())/100).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()//售价
                // The earning is the sale price times promotion_rate / 1000, rounded to two
                // places; a sale price of 14.9 with promotion_rate 200 gives 2.98.
                val moneyMade = BigDecimal((salePrice * t!!.promotion_rate.toDouble()/1000)).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()//赚
                holder
                        .setText(R.id.tv_old_price, "" + t!!.min_group_price.toDouble()/100)
                        .setText(R.id.tv_new_price, "" + salePrice)
                        .setText(R.id.tv_sell, "已售" + t!!.sales_tip + "件")
                        .setText(R.id.tv_sale_price, "" + t!!.coupon_discount.toDouble()/100+"元")
                        .setText(R.id.tv_make_money, "赚" + moneyMade + "元")
                val builder = SpannableStringBuilder()
                // The leading colon is a placeholder that the ImageSpan below draws as the logo,
                // with two spaces before the goods name.
                builder.append(":  ")
                builder.append(t!!.goods_name)
                var drawable = resources.getDrawable(R.mipmap.iv_goods_pdd_logo)
                drawable.setBounds(0,0, Utils.dp2px(30,context),Utils.dp2px(12,context))
                // The span covers only index 0, so just the colon is replaced by the 30 by 12 dp
                // logo.
                builder.setSpan(ImageSpan(drawable),0,1,Spanned.SPAN_COMPOSING)
                tvTitle.text = builder
            }
        }

        commonAdapter!!.onItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The wrapper puts one header ahead of the items, so the clicked position is one
                // past the matching index in mData.
                var good = mData[position-1]
                val bundle = Bundle()
                bundle.putString("goodId",good.goods_id)
               readyGo(GoodsDetailActivity::class.java,bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        }

        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
        // Needs initHeaderView to have run first, since inflater is the header view added here.
        headerAndFooterWrapper!!.addHeaderView(inflater)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper
    }


    private fun initHeaderView() {
        inflater = View.inflate(context, R.layout.good_all_fargment_header, null)
        val rl1=inflater!!.findViewById<RelativeLayout>(R.id.rl_1)
        rl1.onClick {
            initType()
            sort_type=0
            // Changing the sort restarts at page 1, so the response replaces the list instead of
            // appending to it.
            page=1
            initData()
        }
        val rl2=inflater!!.findViewById<RelativeLayout>(R.id.rl_2)
        rl2.onClick {
            initType()
            // This check runs after initType has reset the arrows but before sort_type changes. A
            // first tap picks 1 with the up arrow, and a repeat tap switches to 2 with the down
            // arrow. Tapping again from 2 goes back to 1.
            if (sort_type!=1){
                sort_type=1
                inflater!!.findViewById<ImageView>(R.id.iv_up_2).setImageResource(R.mipmap.iv_goods_arrow_up_choose)
            }else{
                sort_type=2
                inflater!!.findViewById<ImageView>(R.id.iv_down_2).setImageResource(R.mipmap.iv_goods_arrow_down_choose)
            }
            page=1
            initData()
        }
        val rl3=inflater!!.findViewById<RelativeLayout>(R.id.rl_3)
        rl3.onClick {
            initType()
            if (sort_type!=3){
                sort_type=3
                inflater!!.findViewById<ImageView>(R.id.iv_up_3).setImageResource(R.mipmap.iv_goods_arrow_up_choose)
            }else{
                sort_type=4
                inflater!!.findViewById<ImageView>(R.id.iv_down_3).setImageResource(R.mipmap.iv_goods_arrow_down_choose)
            }
            page=1
            initData()
        }
        inflater!!.onClick {
            initType()
            if (sort_type!=5){
                sort_type=5
                inflater!!.findViewById<ImageView>(R.id.iv_up_4).setImageResource(R.mipmap.iv_goods_arrow_up_choose)
            }else{
                sort_type=6
                inflater!!.findViewById<ImageView>(R.id.iv_down_4).setImageResource(R.mipmap.iv_goods_arrow_down_choose)
            }
            page=1
            initData()
        }
        initBanner()
    }

    /**
     * 轮播
     */

    private fun initBanner() {
        // The banner result goes to BannerOnNextListener, which fills the banner inside the header
        // built above.
        HttpMethods.getInstance().banner("1",ProgressSubscriber(context,BannerOnNextListener(this),false))
    }


    /**
     * Resets every tab arrow to its normal image, so only the tab chosen next is highlighted.
     */
    private fun initType(){
        inflater!!.findViewById<ImageView>(R.id.iv_up_2).setImageResource(R.mipmap.iv_goods_arrow_up_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_up_3).setImageResource(R.mipmap.iv_goods_arrow_up_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_up_4).setImageResource(R.mipmap.iv_goods_arrow_up_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_down_2).setImageResource(R.mipmap.iv_goods_arrow_down_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_down_3).setImageResource(R.mipmap.iv_goods_arrow_down_normal)
        inflater!!.findViewById<ImageView>(R.id.iv_down_4).setImageResource(R.mipmap.iv_goods_arrow_down_normal)
    }

    /**
     * Delegates to initData, so it uses whatever page, sort_type and keyword are currently set.
     */
    override fun loadData() {
        initData()
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
        // Event 64 carries the search keyword as a String, and the cast fails for any other data
        // type; a new keyword restarts the list from page 1.
        if (eventCenter.eventCode==64){
            keyWord=eventCenter.data as String
            page=1
            loadData()
        }
    }

    override fun getContentLayoutId(): Int{
        return R.layout.good_all_fargment
    }
}
