/*
 * A dialog that loads, once in onViewCreated, the result of one punch card and fills its labels
 * when the reply comes. The style and title-less window are set up as in the other dialogs, and
 * the OK button only dismisses. A failed reply puts the server's msg in the money label; a network
 * error leaves the layout as inflated.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.PunchCard

/**
 * 打卡结果: shown by PunchCardActivity when today's punch card is finished (argument "clockId"); asks
 * punchCardSuccess for the settlement of that card and shows it.
 */
class PunchCardSuccessFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_punch_card_success, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.find<Button>(R.id.bt_ok).onClick { dismiss() }
        val map = HashMap<String, String>()
        // A missing argument sends an empty clockId instead of leaving the key out.
        map["clockId"] = arguments?.getString("clockId") ?: ""
        HttpMethods.getInstance().punchCardSuccess(map, ProgressSubscriber<BaseModel<PunchCard>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
            override fun onNext(t: BaseModel<PunchCard>?) {
                // The dialog may already be closed when the reply arrives.
                val v = getView() ?: return
                if (t!!.isSuccess && t.data != null) {
                    val title = v.find<TextView>(R.id.tv_title)
                    val money = v.find<TextView>(R.id.tv_money)
                    // clockStatus "4" is a failed card (as in MyResultActivity): the stake is shown instead of the profit.
                    if (t.data.clockStatus == "4") {
                        title.text = "打卡失败"
                        // Nulls show as "0". A failed card with no totalClockMoney reads "0元", and
                        // a success with totalProfitMoney "12.5" reads "+12.5元".
                        money.text = "${t.data.totalClockMoney ?: "0"}元"
                    } else {
                        title.text = "打卡成功"
                        money.text = "+${t.data.totalProfitMoney ?: "0"}元"
                    }
                    // Without a clockDate the date label keeps its layout text; otherwise it reads
                    // e.g. "20期".
                    if (t.data.clockDate != null) {
                        v.find<TextView>(R.id.tv_date).text = "${t.data.clockDate}期"
                    }
                } else {
                    // Only the money label changes on a failed reply; the title keeps its layout
                    // text.
                    v.find<TextView>(R.id.tv_money).text = t.msg
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false))
    }
}
