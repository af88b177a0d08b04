/*
 * Shows a recurring check-in round and lets the user join it or follow it. init wires the click
 * handlers and then starts five server requests: the last round's result, the user's status, the
 * current round's totals, the user's own record and the rule Q&A. Each callback fills its own
 * views. The fields status and clockId are written only by the status callback and read by the
 * main button, so until that response arrives the button acts as for "-1". For status "0", a
 * countdown reloads the four data requests when it ends, and event code 16 does the same.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.githang.statusbar.StatusBarCompat
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_punch_card.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.PunchCard
import ixrovik.mimibao.mvp.model.PunchCardList
import ixrovik.mimibao.utils.CountDownUtils
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.InfoUtils

@Suppress("NAME_SHADOWING")
class PunchCardActivity : ToolsBaseActivity() {

    /**
     * Status code from punchCardType; the branches handle "-1", "0", "1" and "2". The "-1" default
     * makes a tap open the wallet payment dialog before any response arrives.
     */
    private var status = "-1"

    /**
     * Round id, set only when status is "1" or "2"; stays empty otherwise, and that empty value
     * would be sent with the progress request.
     */
    private var clockId = ""

    override fun init() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#f54d52"))

        iv_left.onClick {
            finish()
        }

        // The share dialog gets the user's ID from InfoUtils twice: inside the share URL and as
        // agentId, plus title and content from string resources.
        iv_invite.onClick {
            val fragment = ShareFragment()
            val bundle = Bundle()
            bundle.putString("type", "2")
            bundle.putString("shareUrl", "https://api.example/xl-interface/home/web/shareLogin?agentId=${InfoUtils.getID()}")
            bundle.putString("agentId", InfoUtils.getID())
            bundle.putString("shareTitle", resources.getString(R.string.share_title))
            bundle.putString("shareContent", resources.getString(R.string.share_content))
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "shareFragment")
        }

        rl_result.onClick {
            readyGo(MyResultActivity::class.java)
        }

        // Only "-1" and "1" act here; a tap while status is "0" or "2" does nothing.
        bt_punch_card.onClick {
            when (status) {
            //参与明日打卡
                "-1" -> {
                    WalletToPayFragment().show(supportFragmentManager, "walletToPayFragment")
                }
            //进行中
                "1" -> {
                    val map = HashMap<String, String>()
                    map.put("clockId", clockId)
                    // Sends clockId from the last status response; on success the returned
                    // PunchCard is passed serialized to the progress dialog, otherwise the server
                    // message is toasted.
                    HttpMethods.getInstance().punchCardStatus(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
                        @SuppressLint("SetTextI18n")
                        override fun onNext(t: BaseModel<PunchCard>?) {
                            if (t!!.isSuccess) {
                                val fragment = PunchCardProgressFragment()
                                val bundle = Bundle()
                                bundle.putSerializable("punchCard", t.data)
                                fragment.arguments = bundle
                                fragment.show(supportFragmentManager, "punchCardProgressFragment")
                            } else {
                                toast(t.msg)
                            }
                        }

                        override fun onError(throwable: Throwable?) {
                        }
                    }, false))
                }
            }
        }
        initData()
        initRule()
    }

    // 新手入门
    private fun initRule() {
        // The rule list is loaded once from init and is not part of initData, so reloads leave it
        // as it was.
        HttpMethods.getInstance().punchCardRule(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCardList>> {
            override fun onNext(t: BaseModel<PunchCardList>?) {
                if (t!!.isSuccess) {
                    initRuleAdapter(t.data.list)
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }

    /**
     * Binds each PunchCard's problem and answer to one row; each call replaces the layout manager
     * and adapter.
     */
    private fun initRuleAdapter(list: List<PunchCard>) {
        val ruleAdapter = object : CommonAdapter<PunchCard>(this, R.layout.punch_card_rule_item, list) {
            override fun convert(holder: ViewHolder?, t: PunchCard?, position: Int) {
                holder!!.setText(R.id.tv_question, t!!.problem)
                        .setText(R.id.tv_answer, t.answer)

            }

        }
        recyclerView_rule.layoutManager = LinearLayoutManager(this)
        recyclerView_rule.adapter = ruleAdapter
    }


    /**
     * Called from init, from countdown completion and from event 16; each call re-issues the same
     * four requests, and every view keeps its old text until its response replaces it.
     */
    fun initData() {

        lastPunchCard()

        punchCardType()

        punchCardDetail()

        myPunchCard()

    }

    //我的打卡
    private fun myPunchCard() {
        HttpMethods.getInstance().myPunchCardRecord(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<PunchCard>?) {
                if (t!!.isSuccess) {
                    // For example, successNum 3 and totalNum 10 show as 3/10 inside the label.
                    tv_punch_card_count.text = "成功打卡${t.data.successNum}/${t.data.totalNum}次"
                } else {
                    toast(t.msg)
                }

            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }

    private fun punchCardDetail() {
        HttpMethods.getInstance().punchCardDetail(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<PunchCard>?) {
                if (t!!.isSuccess) {
                    tv_total_money.text = t.data.totalMoney
                    tv_total_people.text = t.data.clockNum
                    tv_time.text = "当前${t.data.clockDate}期"
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }


    /**
     * Sole writer of status and clockId; the button text and dialogs shown depend on the returned
     * status.
     */
    private fun punchCardType() {
        HttpMethods.getInstance().punchCardType(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<PunchCard>?) {
                if (t!!.isSuccess) {
                    status = t.data.status
                    //参加明日打卡
                    if (status == "-1") {
                        bt_punch_card.text = "参与明日打卡"

                    //打卡准备
                    } else if (status == "0") {

                        // Clears the shared CountDownUtils instance before creating a new one,
                        // since a reload can reach this branch again.
                        CountDownUtils.getInstance().clean()
                        // The end time is the current time plus data.time parsed as a Long, for
                        // example 1,000,000 + "5000" gives 1,005,000; a non-numeric time makes
                        // toLong throw.
                        CountDownUtils.getInstance().create((DateUtils.getCurrentTimeMillis() + t.data.time.toLong()),
                                (DateUtils.getCurrentTimeMillis()),
                                object : CountDownUtils.TimeChangeListener {
                                    override fun start(start: String) {
                                        bt_punch_card.text = "打卡倒计时$start"
                                    }

                                    override fun underWay(underWay: String) {
                                        bt_punch_card.text = "打卡倒计时$underWay"
                                    }

                                    // When the countdown ends, all four requests run again, so a
                                    // changed status from the server updates the button.
                                    override fun complete() {
                                        initData()
                                    }
                                })
                    //正在打卡
                    } else if (status == "1") {
                        bt_punch_card.text = "打卡进度"
                        clockId = t.data.clockId
                    //打卡完成
                    } else if (status == "2") {
                        bt_punch_card.text = "打卡完成"
                        clockId = t.data.clockId
                        val fragment = PunchCardSuccessFragment()
                        val bundle = Bundle()
                        bundle.putString("clockId", clockId)
                        fragment.arguments = bundle
                        fragment.show(supportFragmentManager, "punchCardSuccessFragment")
                    }
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }

    private fun lastPunchCard() {
        HttpMethods.getInstance().lastPunchCardResult(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<PunchCard>?) {
                if (t!!.isSuccess) {
                    // Fills the previous round's figures: round number, prize total and the
                    // success and failure counts.
                    tv_punch_card_number.text = "${t.data.clockDate}期"
                    tv_last_total_money.text = "${t.data.totalMoney}元"
                    tv_success_people.text = "成功${t.data.clockSuccessNum}人"
                    tv_fail_people.text = "失败${t.data.clockFailNum}人"
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }


    /**
     * Layout inflated by ToolsBaseActivity, whose synthetic views are used above.
     */
    override fun getContentLayoutId(): Int = R.layout.activity_punch_card

    /**
     * Returning true opts this screen into EventBus delivery, which is how onEventComming receives
     * events.
     */
    override fun isBindEventBus(): Boolean = true

    /**
     * Clears the shared countdown that the status callback may have started.
     */
    override fun onDestroy() {
        super.onDestroy()
        CountDownUtils.getInstance().clean()
    }

    /**
     * Only code 16 triggers a reload; other event codes are ignored.
     */
    override fun onEventComming(eventCenter: EventCenter<*>) {
        if (eventCenter.eventCode == 16) {
            initData()
        }
    }
}
