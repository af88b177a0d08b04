/*
 * Shows a paged list of wallet records from the server and opens a detail screen when a row is
 * tapped. init wires the back button, builds an adapter over mData that binds each Wallet's text,
 * type label and icon, attaches it to the RecyclerView and requests the first page. initData sends
 * page and rows to walletRecord. Page 1 results replace mData and later pages append, with the
 * base class's refresh or load-more callbacks told of success or failure. loadData reruns the same
 * request with whatever page is current.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_wallet_record.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.mvp.model.WalletList
import ixrovik.mimibao.utils.GlideUtils

class WalletRecordActivity : BasePullToRefreshActivity<Wallet>() {

    /**
     * Null until init assigns it, yet later code dereferences it with !!, so init must run before
     * any other use.
     */
    private var commonAdapter: CommonAdapter<Wallet>? = null
    /**
     * Shared by the adapter and the click listener, which indexes it by adapter position, so it
     * must match what is on screen and be followed by notifyDataSetChanged after each change.
     */
    private var mData: ArrayList<Wallet> = ArrayList()

    override fun init() {
        super.init()
        iv_left.onClick { finish() }

        commonAdapter = object : CommonAdapter<Wallet>(this, R.layout.wallet_record_list, mData) {

            override fun convert(holder: ViewHolder?, t: Wallet?, position: Int) {
                // dealType "1" gives a plus sign and any other value, null included, gives a
                // minus, so money 5.00 with dealType "2" shows "-5.00元".
                holder!!.setText(R.id.tv_title, t!!.title)
                    .setText(R.id.tv_date, t.createTime)
                    .setText(R.id.tv_money, "${if (t.dealType == "1") '+' else '-'}${t.money}元")

                val imgView = holder.getView<ImageView>(R.id.iv_img)

                // Record type label; only withdrawals show the status text
                when (t.recordType) {
                    "1", "14" -> holder.setText(R.id.tv_status_type, "[收红包]").setVisible(R.id.tv_status, false)

                    "2" -> holder.setText(R.id.tv_status_type, "[收益]").setVisible(R.id.tv_status, false)

                    "3", "4", "5", "6" -> holder.setText(R.id.tv_status_type, "[发红包]").setVisible(R.id.tv_status, false)

                    "7", "8" -> {
                        holder.setText(R.id.tv_status_type, "[提现]").setVisible(R.id.tv_status, true)
                        when (t.status) {
                            "0" -> holder.setText(R.id.tv_status, "等待提现")
                            "1" -> holder.setText(R.id.tv_status, "提现成功")
                            "2" -> holder.setText(R.id.tv_status, "提现失败")
                        }
                    }

                    "9", "10" -> holder.setText(R.id.tv_status_type, "[退还]").setVisible(R.id.tv_status, false)

                    "11" -> holder.setText(R.id.tv_status_type, "[月收益]").setVisible(R.id.tv_status, false)

                    "12" -> holder.setText(R.id.tv_status_type, "[活动收益]").setVisible(R.id.tv_status, false)

                    "13" -> holder.setText(R.id.tv_status_type, "[兑换]").setVisible(R.id.tv_status, false)
                }

                // Record icon
                when (t.recordType) {
                    "1", "2" -> {
                        // Only these two type codes load a remote imgUrl; the other listed codes
                        // use bundled mipmaps, and an unlisted code loads no image.
                        GlideUtils.getInstance().initCircleImage(this@WalletRecordActivity, t.imgUrl, imgView)
                    }

                    "3", "5", "11" -> GlideUtils.getInstance().initCircleImage(this@WalletRecordActivity, R.mipmap.iv_record_wallet, imgView)

                    "4", "7", "9" -> GlideUtils.getInstance().initCircleImage(this@WalletRecordActivity, R.mipmap.iv_record_wx, imgView)

                    "6", "8", "10" -> GlideUtils.getInstance().initCircleImage(this@WalletRecordActivity, R.mipmap.iv_record_ali, imgView)

                    "12" -> GlideUtils.getInstance().initCircleImage(this@WalletRecordActivity, R.mipmap.iv_record_task, imgView)

                    "13" -> GlideUtils.getInstance().initCircleImage(this@WalletRecordActivity, R.mipmap.iv_record_mi, imgView)

                    "14" -> GlideUtils.getInstance().initCircleImage(this@WalletRecordActivity, R.mipmap.iv_record_share, imgView)
                }
            }
        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // Wallet must be Serializable for putSerializable; the detail screen reads it back
                // under the "wallet" key.
                bundle.putSerializable("wallet", mData[position])
                readyGo(CashingStatusDetailActivity::class.java, bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false leaves the long press unconsumed.
                return false
            }

        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
        initData()
    }

    private fun initData() {
        // The page size is forced to 15 on every request, including load-more calls.
        rows = 15
        val hashMap = HashMap<String, String>()
        hashMap["page"] = page.toString()
        hashMap["rows"] = rows.toString()
        HttpMethods.getInstance().walletRecord(hashMap, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<WalletList>> {
            override fun onNext(t: BaseModel<WalletList>?) {
                // A null response throws here rather than reaching the failure path.
                if (t!!.isSuccess) {
                    if (t.data.list != null && !t.data.list.isEmpty()) {
                        if (page == 1) {
                            // Clearing before appending makes a refresh replace the old rows
                            // instead of duplicating them.
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)
                        commonAdapter?.notifyDataSetChanged()
                    } else {
                        // A null or empty list counts as a failure, so an empty first page calls
                        // pullToRefreshFail and mData keeps its previous rows.
                        if (page == 1) pullToRefreshFail() else loadMoreFail()
                    }
                } else toast(t.msg)
            }

            // A request error is reported the same way as an empty result, chosen by whether page
            // is 1.
            override fun onError(throwable: Throwable?) {
                if (page == 1) pullToRefreshFail() else loadMoreFail()
            }

        }, false))
    }

    override fun loadData() {
        initData()
    }

    override fun getContentLayoutId(): Int = R.layout.activity_wallet_record

    /**
     * With no event bus binding, onEventComming has nothing to handle and stays empty.
     */
    override fun isBindEventBus() = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
