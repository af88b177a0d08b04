/*
 * Shows the user's gold record list with pull-to-refresh paging, and lets them exchange gold for
 * cash. init first requests the wallet balance into tv_num and walletBalance, then builds the
 * adapter over mData and loads the first page. The submit button blocks a zero balance, fetches
 * exchange info, and shows a confirm dialog. Only its ok button runs the exchange, which reloads
 * page 1 and lowers the local balance. Each list response is routed by the inherited page: page 1
 * replaces mData and reports a refresh, while later pages append and report a load-more.
 */
package ixrovik.mimibao.ui

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_mi.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Gold
import ixrovik.mimibao.mvp.model.GoldList
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.ui.dialog.MyDialogFragment

@Suppress("DEPRECATION")
class MiActivity : BasePullToRefreshActivity<Gold>() {
    /**
     * Overrides the base class's load hook and reissues the list request for whatever page value
     * the base class currently holds.
     */
    override fun loadData() {
        initData()
    }

    private var commonAdapter: CommonAdapter<Gold>? = null
    /**
     * The adapter receives this same list object, so it is only changed in place with clear and
     * addAll; reassigning it would leave the adapter on the old list.
     */
    private var mData = ArrayList<Gold>()
    /**
     * Kept as the server's string and starts as "0", so tapping submit before the goldDetail reply
     * arrives shows the zero-balance toast.
     */
    var walletBalance = "0"
    override fun init() {
        super.init()
        iv_left.onClick {
            finish()
        }
        // Errors are ignored here, leaving the label and walletBalance at their previous values.
        HttpMethods.getInstance()
                .goldDetail(ProgressSubscriber(this,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
                    override fun onNext(t: BaseModel<Wallet>?) {
                        if(t!!.isSuccess){
                            tv_num.text = t.data.walletBalance
                            walletBalance = t.data.walletBalance
                        }else{
                            toast(t.msg)
                        }
                    }

                    override fun onError(e: Throwable?) {

                    }

                },false))
        // The adapter is created before the first list request, so notifyDataSetChanged in the
        // reply reaches it.
        initAdapter()
        initData()

        bt_submit.onClick {
            // The check is numeric: "0" stops here with a toast, and any other integer goes on to
            // the info request.
            if(walletBalance.toInt() == 0){
                toast("当前米币为0,暂不能兑换")
                return@onClick
            }
            checkMiGoldInfo()
        }
    }

    /**
     * Runs in two steps: the info call supplies goldNum and currentAmount for the dialog text, and
     * only okClick sends convertMiGold; cancelClick does nothing itself.
     */
    private fun checkMiGoldInfo() {
        HttpMethods.getInstance()
                .convertMiGoldInfo(ProgressSubscriber(this,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Gold>> {
                    override fun onNext(t: BaseModel<Gold>?) {
                        if(t!!.isSuccess){
                            var fragment = MyDialogFragment()
                            fragment.setContent(t.data.goldNum + "个金币可兑换"+ t.data.currentAmount + "元，确定将金币兑换成现金吗?")
                            fragment.setCancelContent("不兑换")
                            fragment.setOkContent("兑换")
                            fragment.show(supportFragmentManager,"myDialogFragment")
                            fragment.setClickListener(object : MyDialogFragment.ClickListener{
                                override fun okClick() {
                                    HttpMethods.getInstance()
                                            .convertMiGold(ProgressSubscriber(this@MiActivity,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Gold>> {
                                                override fun onNext(t: BaseModel<Gold>?) {
                                                    if(t!!.isSuccess){
                                                        toast("兑换成功")
                                                        // Resetting to page 1 makes the reload replace the
                                                        // list instead of appending to it.
                                                        page = 1
                                                        loadData()
                                                        // The label and walletBalance both take the new
                                                        // value, which the zero check on bt_submit
                                                        // reads. Example: balance "100",
                                                        // goldNum "30" shows 70.
                                                        walletBalance = (walletBalance.toInt() - t.data.goldNum.toInt()).toString()
                                                        tv_num.text = walletBalance
                                                    }else{
                                                        toast(t.msg)
                                                    }
                                                }

                                                override fun onError(e: Throwable?) {

                                                }

                                            },false))
                                }

                                override fun cancelClick() {

                                }

                            })
                        }else{
                            toast(t.msg)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        
                    }

                },false))
    }

    /**
     * Sends the current page and rows as string query values; the reply handling below depends on
     * page still holding the value that was sent.
     */
    private fun initData() {
        var map = HashMap<String,String>()
        map.put("page",page.toString())
        map.put("rows",rows.toString())
        HttpMethods.getInstance()
                .miGoldList(map,ProgressSubscriber(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<GoldList>>{
                    override fun onNext(t: BaseModel<GoldList>?) {
                        if (t!!.isSuccess){
                            // Page 1 clears the old rows before the shared addAll. For example,
                            // page 2 with 10 rows added to 10 existing rows gives 20, while page 1
                            // gives just its own 10.
                            if (page == 1) {
                                mData.clear()

                                pullToRefreshSuccess(t.data.list)
                            } else
                                loadMoreSuccess(t.data.list)
                            mData.addAll(t.data.list)
                            commonAdapter?.notifyDataSetChanged()
                        }else{
                            toast(t.msg)
                            if (page == 1)
                                pullToRefreshFail()
                            else
                                loadMoreFail()
                        }
                    }

                    // Network errors show no toast and only end the refresh or load-more state,
                    // chosen by page.
                    override fun onError(e: Throwable?) {
                        if (page == 1)
                            pullToRefreshFail()
                        else
                            loadMoreFail()
                    }

                },false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<Gold>(this, R.layout.mi_gold_list_item, mData) {
            override fun convert(holder: ViewHolder, t: Gold, position: Int) {
                // createTime is split by position: its first ten characters go to tv_time, and
                // everything from index 11 on goes to tv_tiem1, so the character at index 10 is
                // dropped.
                holder.setText(R.id.tv_time,t.createTime.substring(0,10))
                        .setText(R.id.tv_tiem1,t.createTime.substring(11))
                        .setText(R.id.tv_num,t.goldNum + "个")
                        .setText(R.id.tv_price,t.currentAmount +"元")
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }

    override fun getContentLayoutId(): Int = R.layout.activity_mi


    /**
     * With no EventBus binding, onEventComming is left empty.
     */
    override fun isBindEventBus(): Boolean = false
    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

}
