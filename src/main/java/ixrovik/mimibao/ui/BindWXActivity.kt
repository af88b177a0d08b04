/*
 * Binds a phone number to a WeChat login. The user types a phone number and SMS code, and pressing
 * bind fetches a server public key on a worker thread. The handler then creates a random
 * 16-character AES key, RSA-encrypts it, stores the key material in shared preferences and calls
 * login. login reads those stored values back and sends them with the phone, the SMS code and the
 * intent's "code" extra. VerificationPresenter sends the SMS and runs the countdown through the
 * IVerificationCodeView callbacks at the end of the class.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import kotlinx.android.synthetic.main.activity_bind_wx.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.toast
import org.json.JSONObject
import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.R
import ixrovik.mimibao.app.AppManager
import ixrovik.mimibao.constants.Constants
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.presenter.VerificationPresenter
import ixrovik.mimibao.mvp.view.IVerificationCodeView
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.LoadingDialog
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.RSAUtils
import ixrovik.mimibao.utils.SharedPreferencesUtil
import ixrovik.mimibao.utils.StringUtils
import ixrovik.mimibao.utils.Utils
import kotlin.concurrent.thread

class BindWXActivity : ToolsBaseActivity(),IVerificationCodeView {

    /**
     * Created in init; the callbacks below dereference it with !!, so they assume init has already
     * run.
     */
    var verificationPresenter: VerificationPresenter? = null
    private var loadingDialog: LoadingDialog? = null

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_bind_wx
    }

    override fun init() {
        verificationPresenter = VerificationPresenter(this)

        // The presenter reads the target number back through getPhone.
        tv_verification.onClick {
            verificationPresenter!!.getVerificationCode(1)
        }

        bt_bind.onClick {
            getKey()
        }

        // Only the phone field gates the bind button; an empty verification code is rejected
        // later, in login.
        et_phone.textChangedListener {
            onTextChanged { charSequence, i, i2, i3 ->
                if (et_phone.text.length > 0) {
                    bt_bind.setBackgroundResource(R.drawable.bt_login_input_bg)
                    bt_bind.isEnabled = true
                } else {
                    bt_bind.setBackgroundResource(R.drawable.bt_login_bg)
                    bt_bind.isEnabled = false
                }
            }
        }
    }

    fun getKey(){
        // A new dialog is created on every call, including retries from the error dialog's OK
        // button.
        loadingDialog = LoadingDialog(this)
        loadingDialog!!.show()
        // 子线程中进行数据请求
        thread {
            // Only exceptions thrown synchronously by getPublicKey are caught here. Dismissing the
            // dialog and showing the toast are posted to the UI thread because views cannot be
            // touched from this worker thread.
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

    @SuppressLint("HandlerLeak")
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            // Only message code 1 is handled; any other what value is ignored.
            when (msg!!.what) {
                1 -> {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    val getKey = JSONObject(msg.obj.toString())
                    MyLog.i("handler获取到的数据为:$getKey")
                    val result = getKey.getString("status")
                    // A status of "1" counts as success; any other status shows the retry dialog.
                    if (result == "1") {
                        val data = getKey.getString("data")
                        val jsonObject = JSONObject(data)
                        // The plain key is saved as "aesKey", and its RSA-encrypted form under the
                        // server public key is saved as "key".
                        val aesKey = StringUtils.getRandomString(16)
                        val publicKey = jsonObject.getString("publicKey")
                        val realkey = RSAUtils.encryptByPublicKey(aesKey, publicKey)
                        val keyId = jsonObject.getString("keyId")
                        // These values must be saved before login() runs, because login reads
                        // "key" and "keyId" back from preferences rather than taking them as
                        // arguments.
                        SharedPreferencesUtil.commenSave("key", realkey)
                        SharedPreferencesUtil.commenSave("aesKey", aesKey)
                        SharedPreferencesUtil.commenSave("keyId", keyId)
                        SharedPreferencesUtil.commenSave("publicKey", publicKey)
                        login()

                    } else {
                        // The dialog has no cancel button, so OK is the only way out, and it
                        // restarts the whole key fetch.
                        val myDialogFragment = MyDialogFragment()
                        myDialogFragment.setContent("数据获取异常，点击确定刷新页面")
                        myDialogFragment.setShowCancel(false)
                        myDialogFragment.setClickListener(object : MyDialogFragment.ClickListener {
                            override fun okClick() {
                                getKey()
                            }

                            override fun cancelClick() {

                            }
                        })
                        myDialogFragment.show(supportFragmentManager,"myDialogFragment")
                    }
                }
            }
        }
    }

    /**
     * Returns early with a toast if either field is empty; otherwise it sends the bind/login
     * request.
     */
    fun login() {
        val phone = et_phone.text.toString().length

        if (phone == 0) {
            toast("手机号不能为空")
            return
        }

        val verification = et_verification.text.toString().length

        if (verification == 0) {
            toast("验证码不能为空")
            return
        } else {
            // 判断手机绑定的合法性
            val paramsMap = HashMap<String, String>()
            // Reads back the encrypted key that the handler stored under "key".
            val aesKey = SharedPreferencesUtil.getValueFromKey2("key", Constants.AES_KEY)
            paramsMap.put("loginType", "wechat")
            paramsMap.put("userMobile", et_phone.text.toString())
            paramsMap.put("sysCheckcode", et_verification.text.toString())
            val keyId = SharedPreferencesUtil.getValueFromKey("keyId")
            paramsMap.put("keyId", keyId)
            paramsMap.put("key",aesKey)

            val intent = getIntent()
            // The launching activity must put a "code" string in the intent extras; it is
            // forwarded unchanged to the server.
            val code = intent.extras.getString("code")
            paramsMap.put("code", code)

            HttpMethods.getInstance().login2(paramsMap, ProgressSubscriber(getMContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>?> {
                override fun onNext(st: BaseModel<User>?) {
                    // On success, the user profile and token are persisted, the main screen is
                    // opened, and both WXLoginActivity and this activity are finished.
                    if (st!!.isSuccess()) {
                        InfoUtils.saveLoginSuccess()
                        InfoUtils.saveId(st.data.userId)
                        InfoUtils.saveUserPhone(st.data.userMobile)
                        InfoUtils.savecustomerHeadimg(st.data.userHeadimg)
                        InfoUtils.saveToken(st.data.token)
                        InfoUtils.savecustomerName(st.data.userName)

                        readyGo(MainActivity::class.java)
                        AppManager.getAppManager().finishActivity(WXLoginActivity::class.java)
                        finish()
                    } else {
                        // On failure, the server's message is shown as is.
                        val msg = st.msg
                        toast(msg)
                    }
                }

                override fun onError(e: Throwable?) {

                }
            }, true))
        }
    }


    /**
     * Focus moves to the code field only after the send succeeds.
     */
    override fun smsCodeSendSuccess(resultCode: String?) {
        toast("验证码已发送")
        et_verification.isFocusable = true
        et_verification.isFocusableInTouchMode = true
        et_verification.requestFocus()
    }

    /**
     * Shows the remaining count in place of the button label.
     */
    override fun theCountDown(time: Int) {
        tv_verification.text = time.toString()
    }

    /**
     * Restores the label so the user can request another code.
     */
    override fun theCountDownCompleted() {
        tv_verification.text = "获取验证码"
    }

    /**
     * Resets the label and stops the presenter's timer so the countdown does not keep overwriting
     * it.
     */
    override fun fail() {
        tv_verification.text = "获取验证码"
        verificationPresenter!!.stopTimer()
    }

    override fun showError(msg: String?) {
        toast(msg!!)
    }

    /**
     * Supplies the phone number the presenter sends the SMS to.
     */
    override fun getPhone(): String {
        return et_phone.text.toString()
    }

    override fun getContext(): Context {
        return this
    }
}
