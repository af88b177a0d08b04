/*
 * Shows one tab's order list for the "type" given in its arguments, loaded page by page from
 * HttpMethods.pddGoodsOrderList. init first reads the type, then builds a RecyclerView adapter
 * over mData, then requests the current page. On a successful reply, page 1 clears mData before
 * the rows are added, and later pages append. An empty list, a failed result or an error goes to
 * the pull-to-refresh or load-more failure hook, chosen by the page number. The base class calls
 * loadData to repeat the request. Tapping a row opens the detail screen for that order.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.math.BigDecimal

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.OrderList
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils

class PDDGoodsOrderListFragment:BasePullToRefreshFragment<OrderList.Order>(){
    private var type = ""
    private var mData = ArrayList<OrderList.Order>()
    private var commonAdapter: CommonAdapter<OrderList.Order>? =null
    override fun init() {
        // The type is required. Missing arguments or a missing "type" key throws, so the owner
        // must always supply it.
        type = arguments?.getString("type")?:throw NullPointerException()
        initAdapter()
        initData()
    }
    private fun initData() {
        val params = HashMap<String, String>()
        params["type"] = type
        // page and rows belong to the base class, which changes them between refresh and load-more
        // calls.
        params["page"] = page.toString()
        params["rows"] = rows.toString()
        HttpMethods.getInstance().pddGoodsOrderList(params,ProgressSubscriber(context, object :
            ProgressSubscriber.SubscriberOnNextListener<BaseModel<OrderList>> {
            override fun onNext(t: BaseModel<OrderList>?) {
                if(t == null){
                    throw NullPointerException()
                }
                if(t.isSuccess()){
                    // An empty or null list counts as a failure. mData is left as it was, and the
                    // hook is chosen by page: on page 1 a refresh failure, otherwise a load-more
                    // failure.
                    if(t.data.list==null || t.data.list.size==0){
                        if (page == 1) {
                            pullTorefreshFail()
                        }
                        else{
                            loadMoreFail()
                        }
                        return
                    }
                    // Clearing on page 1 makes a refresh replace the rows instead of stacking a
                    // second copy under the old ones.
                    if(page == 1){
                        mData.clear()
                        pullToRefreshSuccess(t.data.list)
                    }else{
                        loadMoreSuccess(t.data.list)
                    }
                    // The adapter was built over this same mData list, so appending here and then
                    // notifying is how the new rows reach the screen.
                    mData.addAll(t.data.list)
                    if(commonAdapter!=null){
                        commonAdapter?:throw NullPointerException()
                        commonAdapter!!.notifyDataSetChanged()
                    }
                }
                else{
                    // For a failed result the server message is shown as a toast, and then the
                    // same failure hook as an empty page is called.
                    context?:throw NullPointerException()
                    context!!.toast(t.msg)
                    if (page == 1) {
                        pullTorefreshFail()
                    }
                    else{
                        loadMoreFail()
                    }
                }
            }

            // A network or parse error takes the failure path without a toast.
            override fun onError(throwable: Throwable?) {
                if (page == 1) {
                    pullTorefreshFail()
                }
                else{
                    loadMoreFail()
                }
            }
        },false))
    }

    private fun initAdapter() {
        commonAdapter = object:CommonAdapter<OrderList.Order>(context,R.layout.pdd_order_list_item,mData){
            override fun convert(holder: ViewHolder?, t: OrderList.Order?, position: Int) {
                if(t==null){
                    throw NullPointerException()
                }
                val res = BigDecimal(t.orderAmount.toDouble()/100).setScale(2, BigDecimal.ROUND_HALF_UP)
                if(holder==null){
                    throw NullPointerException()
                }
                // orderPayTime is multiplied by 1000 before formatting, so it is read as seconds.
                // For example, 1 becomes 1000 ms.
                holder.setText(R.id.tv_order_num,"订单编号:"+t.orderSn)
                    .setText(R.id.tv_order_status,t.orderStatusDesc)
                    .setText(R.id.tv_order_goodsName,t.goodsName)
                    .setText(R.id.tv_order_price,"￥"+res.toDouble())
                    .setText(R.id.tv_order_goodsNum,"X"+t.goodsQuantity)
                    .setText(R.id.tv_order_time, DateUtils.convertMillis2DateStr(t.orderPayTime.toLong()*1000, "yyyy/MM/dd HH:mm:ss"))

                GlideUtils.getInstance()
                    .initImage(context, t.goodsThumbnailUrl, holder.getView(R.id.iv_order_pic))
            }

        }
        // view!! needs init to run after the fragment's view exists. Otherwise this line throws.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = commonAdapter

        commonAdapter?:throw NullPointerException()
       commonAdapter!!.setOnItemClickListener(object:MultiItemTypeAdapter.OnItemClickListener{
           override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
               val bundle = Bundle()
               // position indexes mData, the list that backs the adapter, so the tapped row and
               // its orderId match.
               bundle.putString("orderId",mData[position].orderId)
               readyGo(PDDGoodsOrderDetailActivity::class.java,bundle)
           }

           // Returning false leaves long presses unhandled.
           override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
               return false
           }

       })

    }

    /**
     * This repeats the request for whatever page the base class has set.
     */
    override fun loadData() {
        initData()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_pdd_goods_order_list
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
    }
}
