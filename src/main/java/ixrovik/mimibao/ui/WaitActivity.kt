/*
 * Shows the user's place in the refund queue for the record whose id arrives in the "cashingId"
 * intent extra. init wires the back button and requests waitTime. onNext reads queueNum from the
 * response data and writes it into tv_num, with the number highlighted.
 */
package ixrovik.mimibao.ui

import android.text.Html
import kotlinx.android.synthetic.main.activity_wait.*
import org.jetbrains.anko.onClick
import org.json.JSONObject
import com.google.gson.JsonObject
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel

class WaitActivity : ToolsBaseActivity() {
    override fun getContentLayoutId(): Int {
        return R.layout.activity_wait
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun init() {
        iv_left.onClick {
            finish()
        }
        // The activity must be started with extras that include cashingId; if extras are missing,
        // the !! throws here.
        HttpMethods.getInstance().waitTime(intent.extras!!.getString("cashingId"),
                ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
                    override fun onNext(baseModel: BaseModel<JsonObject>?) {
                        // An unsuccessful response leaves tv_num unchanged.
                        if(baseModel!!.isSuccess){
                           // data is re-parsed from its string form so queueNum can be read with
                           // org.json.
                           val queueNum = JSONObject(baseModel.data.toString()).getString("queueNum")
                           tv_num.text = Html.fromHtml("您当前已排到<font color='#f43334'>"+queueNum+"</font>位,排序每日更新,将按照顺序依次退款,请耐心等待")
                        }
                    }

                    override fun onError(throwable: Throwable?) {

                    }

                }, false))
    }
}
