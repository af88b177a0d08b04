/*
 * Lists the user's past withdrawal requests in a RecyclerView. init binds a CommonAdapter to the
 * shared mData list, then asks walletRechargeList for the user's records. On a successful response
 * the returned list is appended to mData and the adapter is told to redraw; on failure the server
 * message is shown.
 */
package ixrovik.mimibao.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_deposit_detail.*
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.mvp.model.WalletList
import ixrovik.mimibao.utils.InfoUtils

class DepositDetailActivity : ToolsBaseActivity() {

    /**
     * Handed to the adapter by reference, so rows appear only after items are added here and
     * notifyDataSetChanged is called.
     */
    private var mData = ArrayList<Wallet>()

    override fun init() {

        recyclerView.layoutManager = LinearLayoutManager(this@DepositDetailActivity)
        val mAdapter = object : CommonAdapter<Wallet>(this@DepositDetailActivity, R.layout.deposit_detail_list_item, mData) {
            // Fills one row with the record's creation time and amount; both holder and item are
            // asserted non-null.
            override fun convert(holder: ViewHolder?, t: Wallet?, position: Int) {
                holder!!
                t!!
                holder
                    .setText(R.id.tv_time,t.createTime)
                    .setText(R.id.tv_money,t.cashingAmount)
                // Maps the status code to a label: "0" is in progress, "1" is success and "2" is
                // failure; any other value leaves tv_status as it was.
                when(t.cashingStatus){
                    "0" -> holder.setText(R.id.tv_status,"提现中")
                    "1" -> holder.setText(R.id.tv_status,"成功")
                    "2" -> holder.setText(R.id.tv_status,"失败")
                }
            }
        }
        recyclerView.adapter = mAdapter

        HttpMethods.getInstance().walletRechargeList(InfoUtils.getID(),ProgressSubscriber(this@DepositDetailActivity,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<WalletList>>{
            override fun onNext(t: BaseModel<WalletList>?) {

                if (t!!.isSuccess){
                    if (t.isSuccess){
                        // addAll appends rather than replaces, so anything already in mData stays
                        // ahead of the new records.
                        mData.addAll(t.data.list)
                        mAdapter.notifyDataSetChanged()
                    }else{
                        toast(t.msg)
                    }

                }else{
                    toast(t.msg)
                }

            }

            // Request errors are ignored, so the list stays empty.
            override fun onError(throwable: Throwable?) {

            }
        },false))
    }


    override fun getContentLayoutId(): Int {
        return R.layout.activity_deposit_detail
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
