/*
 * Collects a real name and an identity number, keeps the check button's look and enabled state
 * matched to whether both fields hold text, and sends the two values in an authentication request.
 * The two text listeners share the nameIsEmpty and numIsEmpty flags: each sets its own flag, then
 * reads the other's. On a successful reply the status and name are stored through InfoUtils and
 * the screen closes; otherwise the reply's message is shown as a toast.
 */
package ixrovik.mimibao.ui

import kotlinx.android.synthetic.main.activity_authentication.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.enabled
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.InfoUtils

class AuthenticationActivity: ToolsBaseActivity() {

    /**
     * Both flags start true to match the empty fields, so the button turns on only after each
     * field has reported a non-empty change.
     */
    var nameIsEmpty = true
    var numIsEmpty = true

    override fun init() {
        iv_left.onClick { finish() }

        bt_check.onClick { check() }

        // The check button is enabled only while both fields have text
        et_name.textChangedListener {
            onTextChanged { name, start, before, count ->
                if (name.isNullOrEmpty()) {
                    nameIsEmpty = true
                    bt_check.backgroundResource = R.drawable.bt_login_bg
                    bt_check.enabled = false
                } else {
                    nameIsEmpty = false
                    // Reads the flag that the number listener keeps; for example, typing a name
                    // while the number is still empty leaves the button disabled.
                    if (!numIsEmpty) {
                        bt_check.backgroundResource = R.drawable.bt_login_input_bg
                        bt_check.enabled = true
                    } else {
                        bt_check.backgroundResource = R.drawable.bt_login_bg
                        bt_check.enabled = false
                    }
                }
            }
        }

        et_num.textChangedListener {
            onTextChanged { num, start, before, count ->
                if (num.isNullOrEmpty()) {
                    numIsEmpty = true
                    bt_check.backgroundResource = R.drawable.bt_login_bg
                    bt_check.enabled = false
                } else {
                    numIsEmpty = false
                    if (!nameIsEmpty) {
                        bt_check.backgroundResource = R.drawable.bt_login_input_bg
                        bt_check.enabled = true
                    } else {
                        bt_check.backgroundResource = R.drawable.bt_login_bg
                        bt_check.enabled = false
                    }
                }
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_authentication
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }


    private fun check() {
        // Validates both fields again here, so a submit never depends only on the button's enabled
        // state.
        if (et_name.text.length == 0) {
            toast("姓名不能为空")
            return
        }
        if (et_num.text.length == 0) {
            toast("身份证号不能为空")
            return
        }
        // The field text is sent as typed, without trimming.
        val params = HashMap<String, String>()
        params["userRealname"] = et_name.text.toString()
        params["userIdentityNum"] = et_num.text.toString()

        HttpMethods.getInstance().authentication(params, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
            override fun onError(t: Throwable?) {

            }

            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess()) {
                    toast("验证成功")
                    InfoUtils.saveAuthenticationStatus()
                    // The saved name is read from the field when the reply arrives, not taken from
                    // the params map that was sent.
                    InfoUtils.saveAliName(et_name.text.toString())
                    finish()
                } else {
                    toast(t.msg)
                }
            }
        }, false))
    }

}
