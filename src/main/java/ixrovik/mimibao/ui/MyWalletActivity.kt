/*
 * Shows the user's wallet balance and a paged list of wallet records, and sends deposit taps and
 * record taps to other screens. initWallet loads the balance into the wallet field when the screen
 * starts and again on every resume. initData loads the page number held by the pull-to-refresh
 * base class, and the base class calls it again through loadData. mData backs the adapter and is
 * cleared only when page 1 comes back with a non-empty list. The deposit button reads wallet, so
 * it does nothing until the first balance response has arrived.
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
import kotlinx.android.synthetic.main.activity_my_wallet.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.mvp.model.WalletList
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils

class MyWalletActivity : BasePullToRefreshActivity<Wallet>() {
    /**
     * Created in initAdapter. init runs that before initData, so record responses find the adapter
     * already set.
     */
    private var commonAdapter: CommonAdapter<Wallet>? = null
    /**
     * This is the same list instance the adapter was given. It is changed in place rather than
     * replaced, so the adapter sees every change.
     */
    private var mData = ArrayList<Wallet>()
    /**
     * Holds the last successful balance response and stays null until initWallet succeeds. The
     * deposit handler returns early while it is null.
     */
    var wallet : Wallet? = null

    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * The base class calls this for both refresh and load-more. It reuses initData, which reads
     * whatever page the base class currently holds.
     */
    override fun loadData() {
        initData()
    }

    override fun init() {
        super.init()
        initWallet()
        iv_left.onClick { finish() }

        rl_record.onClick { readyGo(WalletRecordActivity::class.java) } //钱包明细

        bt_deposit.onClick {
            // When InfoUtils.isAuthentication() returns true, the payment-choice fragment opens
            // with the account and balance fields of the last wallet response. Otherwise a dialog
            // offers to open AuthenticationActivity.
            if (InfoUtils.isAuthentication()){
                val w = wallet ?: return@onClick
                val fragment = ChoosePayFragment()
                val bundle = Bundle()
                bundle.putString("userAliAcount",w.userAliAcount)
                bundle.putString("userAppName",w.userAppName)
                bundle.putString("userAliName",w.userAliName)
                bundle.putString("walletBalance",w.walletBalance)
                fragment.arguments = bundle
                fragment.show(supportFragmentManager,"choosePayFragment")
            }else{
                val fragment = MyDialogFragment()
                fragment.setContent("未实名认证、暂不能提现，是否去认证?")
                fragment.setOkContent("是")
                fragment.setCancelContent("否")
                fragment.show(supportFragmentManager,"myDialogFragment")
                // The listener is attached after show(). The cancel branch does nothing here.
                fragment.setClickListener(object : MyDialogFragment.ClickListener{
                    override fun okClick() {
                        readyGo(AuthenticationActivity::class.java)
                    }
                    override fun cancelClick() {

                    }
                })
            }
        }

        initAdapter()
        initData()
    }

    private fun initAdapter(){
        commonAdapter = object : CommonAdapter<Wallet>(this,R.layout.wallet_record_list,mData){
            override fun convert(holder: ViewHolder?, t: Wallet?, position: Int) {
                // Holder and item must be non-null. A dealType of "1" puts '+' before the amount
                // and any other value puts '-', so currentAmount "20" with dealType "2" shows
                // "-20元".
                holder!!.setText(R.id.tv_title,t!!.title)
                        .setText(R.id.tv_time,t.createTime)
                        .setText(R.id.tv_money,"${if (t.dealType == "1") '+' else '-'}${t.currentAmount}元")
                        .setText(R.id.tv_tip,"["+t.msg+"]")
                val imageView:ImageView = holder.getView(R.id.iv_img)
                GlideUtils.getInstance().initCircleImage(this@MyWalletActivity,t.imgUrl,imageView)

                // statusMsg must be non-null. An empty message hides the cashing text, so a
                // recycled row never keeps an earlier record's text.
                if (t.statusMsg.isNotEmpty()){
                    holder.setVisible(R.id.tv_cashing_msg,true).setText(R.id.tv_cashing_msg,t.statusMsg)
                }else{
                    holder.setVisible(R.id.tv_cashing_msg,false)
                }
            }
        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Position indexes mData directly. Records of type "7" or "8" with cashingStatus
                // "-2" open WaitActivity with only their dealId. Every other record passes the
                // whole Wallet object to CashingStatusDetailActivity.
                val recordType = mData[position].recordType
                val cashingStatus = mData[position].cashingStatus
                if ((recordType == "7" || recordType == "8") && cashingStatus == "-2"){
                    val bundle = Bundle()
                    bundle.putSerializable("cashingId",mData[position].dealId)
                    readyGo(WaitActivity::class.java,bundle)
                }else{
                    val bundle = Bundle()
                    bundle.putSerializable("wallet",mData[position])
                    readyGo(CashingStatusDetailActivity::class.java,bundle)
                }
            }
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean = false
        })
        recyclerView.layoutManager =  LinearLayoutManager(this)  as RecyclerView.LayoutManager
        recyclerView.adapter = commonAdapter
    }

    override fun onResume() {
        super.onResume()
        // Fetches the balance again each time the screen comes back to the front, so wallet and
        // tv_money reflect the latest server value.
        initWallet()
    }

    //获取钱包金额
    private fun initWallet(){
        val subscriber = ProgressSubscriber<BaseModel<Wallet>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>>{
            override fun onNext(t: BaseModel<Wallet>?) {
                // On a failed response the earlier wallet value stays in place. Network errors are
                // ignored without any message.
                if (t!!.isSuccess()){
                    tv_money.text = t.data.walletBalance
                    wallet = t.data
                } else {
                    toast(t.msg)
                }
            }
            override fun onError(throwable: Throwable?) {}
        },false)
        HttpMethods.getInstance().walletDetail(subscriber)
    }

    //钱包明细
    private fun initData(){
        // Every request asks for 15 rows. The page number comes from the base class.
        rows = 15
        val map = HashMap<String,String>()
        map.put("page",page.toString())
        map.put("rows",rows.toString())
        val subscriber = ProgressSubscriber<BaseModel<WalletList>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<WalletList>>{
            override fun onNext(t: BaseModel<WalletList>?) {
                if (t!!.isSuccess()){
                    // A null or empty list counts as a failure and ends the current refresh or
                    // load-more. For example, page 3 coming back empty calls loadMoreFail.
                    if (t.data.list != null && t.data.list.isNotEmpty()){
                        // Page 1 replaces the list: mData is cleared before the new rows are
                        // added. Later pages append to it.
                        if (page == 1){
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)

                        commonAdapter?.notifyDataSetChanged()
                    } else {
                        if (page == 1) pullToRefreshFail() else loadMoreFail()
                    }
                } else {
                    toast(t.msg)
                    if (page == 1) pullToRefreshFail() else loadMoreFail()
                }
            }
            // A network error ends the refresh or load-more the same way an empty result does, but
            // shows no toast.
            override fun onError(throwable: Throwable?) {
                if (page == 1) pullToRefreshFail() else loadMoreFail()
            }
        },false)
        HttpMethods.getInstance().walletRecord2(map,subscriber)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    fun showLog(){
        val fragment = MyDialogFragment()
        fragment.setTitle("提示")
        fragment.setContent("请前往【设置-微信绑定】绑定微信")
        fragment.setShowCancel(false)
        fragment.show(supportFragmentManager,"myDialogFragment")
    }

}
