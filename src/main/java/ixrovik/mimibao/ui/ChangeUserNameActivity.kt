/*
 * Lets the user change their display name. init fills the field with the stored name and wires the
 * back and save controls. saveNick checks the length, then sends the new name together with the
 * stored head image through editUserInfo. Only a successful reply stores the name locally and
 * closes the screen; this screen does not use the event bus.
 */
package ixrovik.mimibao.ui

import kotlinx.android.synthetic.main.activity_change_user_name.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.InfoUtils
import java.util.HashMap

class ChangeUserNameActivity : ToolsBaseActivity() {


    override fun init() {
        iv_left.onClick { finish() }
        et_name.setText(InfoUtils.getcustomerName())
        // Puts the cursor after the prefilled name so typing appends to it.
        et_name.setSelection(et_name.text.length)
        tv_name.onClick {
            saveNick()
        }
    }

    private fun saveNick() {
        // Length counts characters, so only names of 2 to 10 characters go on to the request: "A"
        // is rejected here and an 11-character name by the next branch.
        if (et_name.text.length < 2) {
            toast("昵称至少要2位")
            return
        } else if (et_name.text.length > 10) {
            toast("昵称最多只能10位")
            return
        }
        val map = HashMap<String, String>()
        map.put("userName", et_name.text.toString())
        // The stored head image is sent back unchanged, because the request carries both fields.
        val s = InfoUtils.getcustomerHeadimg()
        map.put("userHeadimg", s)
        HttpMethods.getInstance().editUserInfo(
            map,
            ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>?> {
                override fun onNext(t: BaseModel<User>?) {
                    if (t == null)
                        throw NullPointerException()
                    // The local name is written only after the server reports success, so a
                    // rejected name leaves the stored value as it was and shows the server's
                    // message instead.
                    if (t.isSuccess()) {
                        toast("昵称修改成功")
                        InfoUtils.savecustomerName(et_name.text.toString())
                        finish()
                    } else {
                        toast(t.msg)
                    }
                }

                override fun onError(throwable: Throwable?) {
                }

            }, false)
        )
    }


    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_change_user_name
    }
}
