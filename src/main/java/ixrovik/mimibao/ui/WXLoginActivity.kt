/*
 * Signs the user in through WeChat once they accept the user agreement. Tapping the WeChat row
 * starts WXUtils.login, and the returned code is kept in the code field. getKey then fetches a
 * server public key on a worker thread. handler receives that key, saves a random AES key
 * encrypted with it, and calls loginForWx. loginForWx chooses one of two login requests based on
 * the stored key, and login turns the response into saved user info, a bind screen or a toast.
 * ll_phone opens the phone login screen instead.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_wxlogin.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject
import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.constants.Constants
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.LoadingDialog
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.RSAUtils
import ixrovik.mimibao.utils.SharedPreferencesUtil
import ixrovik.mimibao.utils.StringUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils

class WXLoginActivity : ToolsBaseActivity() {

    /**
     * Created fresh by each getKey call and dismissed by handler when a message with what == 1
     * arrives.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Agreement checkbox state. It starts true, so the box begins checked, and rl_wx only starts
     * WeChat login while it is true.
     */
    var isCheck = true
    /**
     * WeChat authorisation code from getCode. It must be set before getKey runs, because handler
     * reads this field when it calls loginForWx, and a retry from the error dialog reuses it.
     */
    var code: String = ""

    override fun isBindEventBus(): Boolean = false
    override fun getContentLayoutId(): Int = R.layout.activity_wxlogin
    override fun onEventComming(eventCenter: EventCenter<*>) {}

    // Receives the server public key, stores an RSA-encrypted random AES key and then logs in
    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Messages with any other what value are ignored and leave the loading dialog showing.
            if (msg.what == 1) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                val `object` = JSONObject(msg.obj.toString())
                MyLog.i("handler获取到的数据为:" + `object`)

                // Only status "1" counts as success; data holds a nested JSON string carrying
                // publicKey and keyId.
                if (`object`.getString("status") == "1") {
                    val string = `object`.getString("data")
                    val data = JSONObject(string)
                    // A new 16-character random key is made for each successful response. The
                    // plain value, its RSA-encrypted form, keyId and publicKey are all saved
                    // before logging in, so loginForWx can read "key" back from preferences.
                    val aesKey = StringUtils.getRandomString(16)
                    val publicKey = data.getString("publicKey")
                    val key = RSAUtils.encryptByPublicKey(aesKey, publicKey)

                    val keyId = data.getString("keyId")
                    SharedPreferencesUtil.commenSave("key", key)
                    SharedPreferencesUtil.commenSave("aesKey", aesKey)
                    SharedPreferencesUtil.commenSave("keyId", keyId)
                    SharedPreferencesUtil.commenSave("publicKey", publicKey)
                    loginForWx(code)
                } else {
                    // For any other status the dialog offers only OK, and OK reruns getKey to
                    // fetch the key again.
                    val dialogFragment = MyDialogFragment()
                    dialogFragment.setContent("数据获取异常，点击确定刷新页面")
                    dialogFragment.setShowCancel(false)
                    dialogFragment.setClickListener(object : MyDialogFragment.ClickListener {
                        override fun okClick() {
                            getKey()
                        }

                        override fun cancelClick() {

                        }
                    })
                    dialogFragment.show(supportFragmentManager, "myDialogFragment")
                }
            }
        }
    }

    override fun init() {
        iv_left.onClick {
            finish()
        }

        WXUtils.rigist(this)

        val spannable = SpannableStringBuilder()
        spannable.append("登录即为同意《米米包用户协议》")
        // The agreement title after the leading text is clickable and coloured
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {


                val bundle = Intent()
                bundle.putExtra("title", "用户协议")
                bundle.putExtra("content", "http://www.app.example/UserAgreement/agreement.html")
                bundle.setClass(MyApplication.context, WebActivity::class.java)
                startActivity(bundle)

            }

            // Keeps the paint's link colour but removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        },
                6, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Indices 6 to length cover the bracketed title. The leading phrase is 6 characters, so
        // for this 15-character text the range is 6 to 15, and this span sets its text colour.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#50b4ff")), 6, spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.text = spannable

        // Flips isCheck and shows the image that matches the new state.
        iv_agreement.onClick {
            if (!isCheck) {
                iv_agreement.setImageResource(R.mipmap.iv_login_check)
            } else {
                iv_agreement.setImageResource(R.mipmap.iv_login_check_normal)
            }
            isCheck = !isCheck
        }
        rl_wx.onClick {
            if (isCheck) {
                // WeChat login only starts when the user confirms this dialog; cancel does
                // nothing.
                val dialogFragment = MyDialogFragment()
                dialogFragment.setContent("手机正在打开您的微信")
                dialogFragment.show(supportFragmentManager, "LoginActivity")
                dialogFragment.setClickListener(object : MyDialogFragment.ClickListener {
                    override fun okClick() {
                        WXUtils.login(object :WXUtils.LoginListener{
                            override fun getToken(url: String?) {
                            }

                            override fun getCode(code: String?) {
                                // A null or empty code is treated as a failed authorisation.
                                if(code!=null && code!=""){
                                     this@WXLoginActivity.code=code
                                     getKey()
                                }else
                                {
                                    toast("微信授权失败，请重试")
                                }
                            }

                        })
                    }

                    override fun cancelClick() {

                    }
                })
            } else {
                toast("请阅读隐私协议并勾选")
            }
        }

        ll_phone.onClick {
            readyGo(LoginActivity::class.java)
        }
    }

    /**
     * Shows a new loading dialog, then requests the public key off the main thread, handing over
     * handler to continue the flow. An exception thrown by getPublicKey is caught and reported on
     * the UI thread by dismissing the dialog and showing a retry toast.
     */
    fun getKey(){
        loadingDialog = LoadingDialog(this)
        loadingDialog!!.show()
        thread {
            try {
                Utils.getPublicKey(handler)
            } catch (e: Exception) {
                runOnUiThread {
                    loadingDialog!!.dismiss()
                    toast("登录失败、请重试")
                }

            }
        }
    }
    /**
     * code must be non-null because it is unwrapped with !!. The stored "key" is read with
     * Constants.AES_KEY as the fallback. When the result equals that constant, only the code is
     * sent through loginForWx. Otherwise login2 also receives loginType "wechat", the saved keyId
     * and the encrypted key. Both paths hand their response to login.
     */
    fun loginForWx(code:String?){
        val map = HashMap<String, String>()
        val key2 = SharedPreferencesUtil.getValueFromKey2("key", Constants.AES_KEY)

        if (key2 == Constants.AES_KEY) {
            map["code"] = code!!
            HttpMethods.getInstance().loginForWx(map,
                    ProgressSubscriber(mContext, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                        override fun onNext(baseModel: BaseModel<User>?) {
                           login(baseModel,code)
                        }

                        override fun onError(throwable: Throwable?) {

                        }

                    }, true))
        } else {
            map["loginType"] = "wechat"
            val key = SharedPreferencesUtil.getValueFromKey("keyId")
            map["keyId"] = key
            map["key"] = key2
            map["code"] = code!!

            HttpMethods.getInstance().login2(map,
                    ProgressSubscriber(mContext, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                        override fun onNext(baseModel: BaseModel<User>?) {
                           login(baseModel,code)
                        }

                        override fun onError(throwable: Throwable?) {
                        }

                    }, true))
        }
    }

    /**
     * A null response is ignored. On success the user fields are saved through InfoUtils and
     * MainActivity replaces this screen. Status "11" opens BindWXActivity with the WeChat code
     * under "code", and any other failure shows the server's msg as a toast.
     */
    private fun login(baseModel: BaseModel<User>?, code: String?) {
        if(baseModel!=null){
            if (baseModel.isSuccess) {
                InfoUtils.saveLoginSuccess()
                InfoUtils.saveId(baseModel.data.userId)
                InfoUtils.saveUserPhone(baseModel.data.userMobile)
                InfoUtils.savecustomerHeadimg(baseModel.data.userHeadimg)
                InfoUtils.saveToken(baseModel.data.token)
                InfoUtils.savecustomerName(baseModel.data.userName)

                readyGo(MainActivity::class.java)
                finish()

            }else{
                if(baseModel.status=="11"){
                    val bundle = Bundle()
                    bundle.putString("code",code)
                    readyGo(BindWXActivity::class.java,bundle)
                }else{
                    val msg = baseModel.msg
                    toast(msg!!)
                }
            }
        }
    }

}
