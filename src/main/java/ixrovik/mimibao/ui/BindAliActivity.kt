/*
 * Screen for binding an account name and number to the user. The name comes from `InfoUtils` and
 * cannot be edited. The number is prefilled when one is stored. On confirm both fields must be
 * non-empty; they are then sent through `HttpMethods.bindAli`. Only a successful reply writes them
 * back to `InfoUtils`. Otherwise the server's message is shown. The screen never subscribes to the
 * event bus.
 */
package ixrovik.mimibao.ui

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.InfoUtils

class BindAliActivity : ToolsBaseActivity() {

    override fun getContentLayoutId(): Int {
        return R.layout.activity_bind_ali
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_left).onClick {
            finish()
        }
        // Disabled, non-focusable and with no key listener, the name field shows only the stored
        // name, and that name is what gets sent.
        findViewById<EditText>(R.id.et_name).isEnabled = false
        findViewById<EditText>(R.id.et_name).isFocusable = false
        findViewById<EditText>(R.id.et_name).setOnKeyListener(null)
        findViewById<EditText>(R.id.et_name).setText(InfoUtils.getAliName())
        // An empty stored number leaves the field blank. Otherwise the cursor is put after the
        // last character.
        if (InfoUtils.getAliNum().length>0){
            findViewById<EditText>(R.id.et_num).setText(InfoUtils.getAliNum())
            findViewById<EditText>(R.id.et_num).setSelection(InfoUtils.getAliNum().length)
        }
        findViewById<Button>(R.id.bt_ok).onClick {
            // Because the name cannot be edited, an empty stored name blocks submitting here.
            if (findViewById<EditText>(R.id.et_name).text.isEmpty()){
                toast("支付宝姓名不能为空")
                return@onClick
            }
            if (findViewById<EditText>(R.id.et_num).text.isEmpty()){
                toast("支付宝账号不能为空")
                return@onClick
            }
            // The map keys are the request field names and are used exactly as spelled.
            val map = HashMap<String,String>()
            map.put("userAliName",findViewById<EditText>(R.id.et_name).text.toString())
            map.put("userAliAcount",findViewById<EditText>(R.id.et_num).text.toString())
            HttpMethods.getInstance().bindAli(map,ProgressSubscriber(this@BindAliActivity,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>>{
                override fun onNext(t: BaseModel<User>?) {
                    if (t!!.isSuccess){
                        toast("绑定成功")
                        // Local values are saved only after the server reports success, so they
                        // match what was bound.
                        InfoUtils.saveAliNum(findViewById<EditText>(R.id.et_num).text.toString())
                        InfoUtils.saveAliName(findViewById<EditText>(R.id.et_name).text.toString())
                    }else{
                        // On failure the server's `msg` is shown, and the stored values and fields
                        // stay as they were.
                        toast(t.msg)
                    }
                }

                override fun onError(throwable: Throwable?) {
                }
            },false))
        }
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    /**
     * Returning false means no bus subscription is made, so `onEventComming` is never called.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }
}
