/*
 * Finds another user by phone number and, after the user confirms, binds them as this user's
 * superior. The search runs when the keyboard's search action fires. A match fills `userAgentId`
 * and shows a card with the avatar and name. The bind button opens a `MyDialogFragment`; `okClick`
 * calls `bindUser`, which sends the current user's ID with `userAgentId`. On success it posts
 * `EventCenter(128)` on `RxBus`, shows a toast and closes. `userAgentId` is the only state passed
 * from search to bind.
 */
package ixrovik.mimibao.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.StringUtils

class BindNextUserActivity : ToolsBaseActivity() {

    /**
     * The userId of the last successful search. It is empty before any search and after a failed
     * one.
     */
    private var userAgentId = ""
    override fun getContentLayoutId(): Int {
        return R.layout.activity_bind_next_user
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_left).onClick {
            finish()
        }
        // Reacts only to `IME_ACTION_SEARCH`. The lambda returns false, so the action is not
        // consumed and normal editor handling continues.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH){
                // When `StringUtils.isEmpty` reports the text empty, a toast replaces the search.
                if (!StringUtils.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())){
                    searchUser(findViewById<EditText>(R.id.et_search).text.toString())
                }else{
                    toast("手机号不能为空")
                }
            }
            false
        }
        findViewById<Button>(R.id.bt_bind).onClick {
            val fragment = MyDialogFragment()
            // The prompt is built from the search field's current text, not from the name on the
            // result card.
            fragment.setContent("确定绑定"+findViewById<EditText>(R.id.et_search).text.toString()+"为上级吗？")
            fragment.show(supportFragmentManager, "myDialogFragment")
            // `okClick` starts the bind request; `cancelClick` just lets the dialog close with
            // nothing sent.
            fragment.setClickListener(object : MyDialogFragment.ClickListener {
                override fun okClick() {
                    bindUser()
                }

                override fun cancelClick() {

                }
            })
        }
    }
    /**
     * Sends whatever `userAgentId` holds when confirmed, including "" if no search has succeeded.
     */
    fun bindUser(){
        val map = HashMap<String,String>()
        map.put("userId",InfoUtils.getID())
        map.put("userAgentId",userAgentId)
        HttpMethods.getInstance().bindUser(map,ProgressSubscriber<BaseModel<User>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>>{
            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess){
                    // The event is posted before `finish()`, so other bus subscribers can react to
                    // the new binding.
                    RxBus.getDefault().post(EventCenter<Any>(128))
                    toast("绑定成功")
                    finish()
                }else{
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        },false))
    }
    /**
     * The phone string goes to `searchUser` exactly as typed.
     */
    private fun searchUser(phone:String) {
        HttpMethods.getInstance().searchUser(phone,ProgressSubscriber<BaseModel<User>>(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>>{
            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess){
                    // Stored first so a later bind targets this user, then the card is shown with
                    // a circular avatar and the user's name.
                    userAgentId = t.data!!.userId
                    findViewById<RelativeLayout>(R.id.rl_user).visibility = View.VISIBLE
                    GlideUtils.getInstance().initCircleImage(this@BindNextUserActivity,t.data.userheadimg,findViewById<ImageView>(R.id.iv_header))
                    findViewById<TextView>(R.id.tv_title).text = t.data.userName
                }else{
                    // A failed search hides the result card and clears userAgentId from any earlier
                    // match.
                    toast(t.msg)
                    userAgentId = ""
                    findViewById<RelativeLayout>(R.id.rl_user).visibility = View.GONE
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        },false))
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }
}
