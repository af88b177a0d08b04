/*
 * Shows the user's mi-coin balance, converts the convertible coins into money, and lists cash-out
 * tasks that can be withdrawn. init wires the click handlers, then starts the wallet,
 * coin-statistics and record requests and builds the list adapter in between. All data arrives in
 * asynchronous callbacks that write shared fields: wallet is needed by the withdraw tap,
 * walletBalance is read by initGoldInfo, and mData backs the adapter. After a successful
 * conversion, the two counters animate to zero and then the statistics and records are fetched
 * again; an event with code 256 triggers the same refresh.
 */
package ixrovik.mimibao.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_mi2.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.Bank
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Gold
import ixrovik.mimibao.mvp.model.TaskList
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.widget.MyJumpTextView

/**
 * @description 米币兑换
 */
class MiActivity2 : ToolsBaseActivity() {
    /**
     * Created in initAdapter; initRecord dereferences it with !!, so initAdapter must run before
     * any record response is handled.
     */
    private var commonAdapter: CommonAdapter<Bank>? = null
    //兑换后两个数字动画是否已结束
    var flag1 = false
    /**
     * Set when the money counter finishes animating; paired with flag1 so that only the first
     * counter to finish triggers the refresh.
     */
    var flag2 = false
    /**
     * Stays null until walletDetail succeeds; the withdraw tap checks it and re-requests it
     * instead of opening the payment dialog.
     */
    var wallet: Wallet? = null
    /**
     * The adapter holds this same list, so it is refilled in place by initRecord and must not be
     * reassigned.
     */
    var mData = ArrayList<Bank>()
    /**
     * Kept as a string and parsed with toLong in initGoldInfo; the default "0" parses even before
     * initGold has answered.
     */
    private var walletBalance = "0"

    /**
     * Order matters: initAdapter comes before initRecord so that commonAdapter exists when the
     * record callback calls notifyDataSetChanged.
     */
    override fun init() {
        iv_left.onClick {
            finish()
        }
        tv_right.onClick {
            readyGo(DepositRecordActivity::class.java)
        }
        ll_question.onClick {
            val dialog=MyDialogFragment()
            dialog.run {
                setTitle("米币兑换说明")
                setContent("1.当日领取的米币不可兑换\n" +
                        "2.按照100的整数倍进行兑换")
                setShowCancel(false)
                show(supportFragmentManager, "myDialogFragment")
               setClickListener(object : MyDialogFragment.ClickListener {
                    override fun okClick() {
                        dialog.dismiss()
                    }
                    override fun cancelClick() {}
                })
            }
        }
        initWallet()
        initGold()
        initAdapter()
        initRecord()
        // Conversion only starts after the user confirms in the dialog; "不兑换" just closes it.
        bt_conversion.onClick {
            val dialog=MyDialogFragment()
            dialog.run {
                setContent("确定兑换吗？")
                setOkContent("兑换")
                setCancelContent("不兑换")
                show(supportFragmentManager, "myDialogFragment")
                setClickListener(object : MyDialogFragment.ClickListener {
                    override fun okClick() {
                        conversionMiGold()
                    }

                    override fun cancelClick() {
                    }
                })
            }
        }
    }

    /**
     * 米币兑换
     */
    fun conversionMiGold() {
        // Converts all currently convertible coins; on failure the server message is toasted, and
        // transport errors are ignored.
        HttpMethods.getInstance().convertMiGold(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Gold>> {
            override fun onNext(t: BaseModel<Gold>?) {
                if (t!!.isSuccess) {
                    toast("兑换成功")
                    // Reset on every success so that each conversion refreshes exactly once, even
                    // if earlier animations already set them.
                    flag1 = false
                    flag2 = false
                    // Animates the convertible-coin counter from its shown value down to zero.
                    tv_can_residue_mi.setEndNum(0)
                    tv_can_residue_mi.startRun()
                    tv_can_residue_mi.setListener(object : MyJumpTextView.OnTextChangeListener {
                        // If the coin counter ends first, flag1 becomes true while flag2 is still
                        // false, so it refreshes; the money counter then sees flag1 true and
                        // skips. The reverse order works the same way.
                        override fun onComplete() {
                            flag1 = true
                            if (!flag2) {
                                initRecord()
                                initGold()
                            }
                        }
                    })
                    tv_can_residue_money.setEndNum(0)
                    tv_can_residue_money.startRun()
                    tv_can_residue_money.setListener(object : MyJumpTextView.OnTextChangeListener {
                        override fun onComplete() {
                            flag2 = true
                            if (!flag1) {
                                initRecord()
                                initGold()
                            }
                        }
                    })
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {
            }
        }, false))
    }

    /**
     * 米币统计
     */
    fun initGold() {
        // First step of a two-request chain: fetch the wallet balance, then the conversion figures
        // that depend on it.
        HttpMethods.getInstance().goldDetail(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {
                    // Stored before initGoldInfo is called, because that method subtracts from
                    // this value.
                    this@MiActivity2.walletBalance = t.data.walletBalance
                    initGoldInfo()
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {
            }
        }, true))
    }

    /**
     * 米币统计
     */
    private fun initGoldInfo() {
        HttpMethods.getInstance().convertMiGoldInfo(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Gold>> {
            override fun onNext(t: BaseModel<Gold>?) {
                if (t!!.isSuccess) {
                    // Shows the coins that cannot be converted yet, e.g. walletBalance "1500" and
                    // goldNum "300" display 1200.
                    tv_residue_mi.text = (walletBalance.toLong() - t.data.goldNum.toLong()).toString()
                    tv_can_residue_mi.setShowNum(t.data.goldNum, 0)
                    // The money counter shows the amount the convertible coins are worth right
                    // now.
                    tv_can_residue_money.setShowNum(t.data.currentAmount)
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {
            }
        }, false))
    }

    private fun initAdapter() {
        // Binds one row per Bank task; a taskId of "0" marks a task that cannot be withdrawn and
        // gets the grey style.
        commonAdapter = object : CommonAdapter<Bank>(this@MiActivity2, R.layout.mi_gold_task_layout, mData) {
            override fun convert(holder: ViewHolder?, t: Bank?, position: Int) {
                if (t!!.taskId != "0") {
                    holder!!.setImageResource(R.id.iv_mi, R.mipmap.iv_mi_gold_light)
                            .setBackgroundColor(R.id.view_top, Color.parseColor("#F6AC00"))
                            .setBackgroundColor(R.id.view_bottom, Color.parseColor("#F6AC00"))
                            .setBackgroundRes(R.id.tv_seckill, R.drawable.bt_mi_can_deposit_bg)
                    var view = holder.getView<ImageView>(R.id.iv_type)
                    // Status decides between the withdraw button and a status image: "0" and "-1"
                    // show the button, while "1" and "2" show the in-progress or done image
                    // instead.
                    when(t.taskStatus){
                        //未提现
                        "0"->{
                            holder.setVisible(R.id.tv_seckill,true)
                            view.visibility=View.GONE
                        }
                        //提现中
                        "1"->{
                            holder.setVisible(R.id.tv_seckill,false)
                            view.visibility=View.VISIBLE
                            GlideUtils.getInstance().initImage(this@MiActivity2, R.mipmap.iv_mi_gold_in_deposit,view)
                        }
                        //已提现
                        "2"->{
                            holder.setVisible(R.id.tv_seckill,false)
                            view.visibility=View.VISIBLE
                            GlideUtils.getInstance().initImage(this@MiActivity2, R.mipmap.iv_mi_gold_deposit,view)
                        }
                        //未兑现
                        "-1"->{
                            holder.setVisible(R.id.tv_seckill,true)
                            view.visibility=View.GONE
                        }
                    }
                } else {
                    // Locked rows still show the button but hide the status image; taps on them
                    // are ignored in the click handler.
                    holder!!.setImageResource(R.id.iv_mi, R.mipmap.iv_mi_gold_dark)
                            .setBackgroundColor(R.id.view_top, Color.parseColor("#D4D4D4"))
                            .setBackgroundColor(R.id.view_bottom, Color.parseColor("#D4D4D4"))
                            .setBackgroundRes(R.id.tv_seckill, R.drawable.bt_mi_can_not_deposit_bg)
                            .setVisible(R.id.tv_seckill, true)
                            .setVisible(R.id.iv_type, false)
                }
                // Views are recycled, so all connector lines are made visible first and then
                // hidden per position; otherwise a row reused from the first or last position
                // would keep missing lines.
                holder.setVisible(R.id.view_top, true)
                        .setVisible(R.id.view, true)
                        .setVisible(R.id.view_bottom, true)
                        // The first row has no line above it; with a single row, both this and the
                        // last-row rule apply, hiding all connectors but the top-only case.
                        if (position == 0) {
                    holder.setVisible(R.id.view_top, false)
                }
                // The last row drops the lines below it so the timeline ends at its icon.
                if (position == mData.size - 1) {
                    holder.setVisible(R.id.view, false)
                            .setVisible(R.id.view_bottom, false)
                }
                // Texts all embed taskMoney, e.g. taskMoney "50" gives "提现50元" on the button.
                holder.setText(R.id.tv_value, "秒提现" + t.taskMoney + "元")
                        .setText(R.id.tv_contents, "米币直接兑换金额满" + t.taskMoney + "元")
                        .setText(R.id.tv_seckill, "提现" + t.taskMoney + "元")
                // The listener reads mData at the position bound here, so it takes the task that
                // occupies that index when tapped.
                holder.setOnClickListener(R.id.tv_seckill, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        t.let {
                            // Locked tasks (taskId "0") do nothing on tap.
                            if (t.taskId!="0"){
                                // Withdrawal requires real-name authentication; otherwise a dialog
                                // offers to open AuthenticationActivity.
                                if (InfoUtils.isAuthentication()) {
                                    // Needs the wallet from initWallet; until that response has
                                    // arrived the wallet is requested again and the tap is ignored.
                                    val w = wallet
                                    if (w == null) {
                                        initWallet()
                                        return
                                    }
                                    // The payment dialog gets the wallet's account fields and
                                    // balance plus the chosen task's id and amount, all as string
                                    // arguments.
                                    val fragment = ChoosePayFragment()
                                    val bundle = Bundle()
                                    bundle.putString("userAliAcount", w.userAliAcount)
                                    bundle.putString("userAppName", w.userAppName)
                                    bundle.putString("userAliName", w.userAliName)
                                    bundle.putString("walletBalance", w.walletBalance)
                                    bundle.putString("taskId", mData[position].taskId)
                                    bundle.putString("cashingMoney", mData[position].taskMoney)
                                    fragment.arguments = bundle
                                    fragment.show(supportFragmentManager, "choosePayFragment")
                                } else {
                                    val dialog= MyDialogFragment()
                                    dialog.run {
                                        setContent("未实名认证、暂不能提现，是否去认证?")
                                        setOkContent("是")
                                        setCancelContent("否")
                                        show(supportFragmentManager, "myDialogFragment")
                                        setClickListener(object : MyDialogFragment.ClickListener {
                                            override fun okClick() {
                                                readyGo(AuthenticationActivity::class.java)
                                            }

                                            override fun cancelClick() {
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
        // A vertical list; the adapter reads mData directly.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }

    /**
     * Fills wallet for the withdraw flow; on failure the message is toasted and wallet keeps its
     * previous value.
     */
    private fun initWallet() {
        HttpMethods.getInstance().walletDetail(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {
                    wallet = t.data
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {}
        }, false))
    }

    /**
     * 申请记录
     */
    fun initRecord() {
        // Unlike the other requests, a failed response shows no message here.
        HttpMethods.getInstance().miGoldTaskRecord(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<TaskList>> {
            override fun onNext(t: BaseModel<TaskList>?) {
                if (t!!.isSuccess) {
                    // A null or empty list leaves the previously shown rows in place instead of
                    // clearing them.
                    if (t.data.list!=null&&t.data.list.size != 0) {
                        mData.clear()
                        mData.addAll(t.data.list)
                        // Needed because mData was changed in place, which the adapter cannot
                        // detect by itself.
                        commonAdapter!!.notifyDataSetChanged()
                    }
                }
            }

            override fun onError(e: Throwable?) {
            }
        }, false))
    }
    /**
     * Both counters are destroyed so that their animations stop with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        tv_can_residue_mi.destroy()
        tv_can_residue_money.destroy()
    }

    override fun getContentLayoutId() = R.layout.activity_mi2

    /**
     * Code 256 refreshes the same data as a finished conversion: the statistics chain and the task
     * records.
     */
    override fun onEventComming(eventCenter: EventCenter<*>) {
        if (eventCenter.eventCode == 256) {
            initGold()
            initRecord()
        }
    }

    /**
     * Registration is required for onEventComming to receive events at all.
     */
    override fun isBindEventBus() = true
}
