/*
 * Builds the settings screen: it loads stored account details from InfoUtils into labels, then
 * wires each row to a confirmation dialog, a network request through HttpMethods with a
 * ProgressSubscriber callback, or another screen. Results from the server are written back to
 * InfoUtils first, and the labels or the switch are then set from those stored values, so
 * InfoUtils is the single state that init, onResume and the callbacks share. The customer-service
 * row first checks the storage permission, and the permission result calls back into the same
 * check before the chat opens. Logout clears the push alias and the preferences before it opens
 * the login screen.
 */
package ixrovik.mimibao.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.meiqia.meiqiasdk.imageloader.MQImage
import com.meiqia.meiqiasdk.util.MQIntentBuilder

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.onCheckedChange
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.DataCleanManager
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MQGlideImageLoader4
import ixrovik.mimibao.utils.WXUtils
import ixrovik.mimibao.app.AppManager
import ixrovik.mimibao.utils.SharedPreferencesUtil

class SettingActivity : ToolsBaseActivity() {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to results
     * that carry this value.
     */
    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1

    override fun getContentLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun init() {
        WXUtils.rigist(this)
        iv_left.onClick { finish() }
        //关于我们

        rl_about_us.onClick { readyGo(AboutUsActivity::class.java) }

        rl_agreement.onClick {
            val intent = Intent()
            intent.putExtra("title", "隐私协议")
            intent.putExtra("content", "http://www.agreement-host.example/UserAgreement/agreement.html")
            intent.setClass(this@SettingActivity, WebActivity::class.java)
            startActivity(intent)
        }
        //联系客服
        rl_logout.onClick { conversationWrapper() }
        // If getTotalCacheSize throws, the error is only printed and tv_cache keeps the text it
        // has from the layout.
        try {
            val cache = DataCleanManager.getTotalCacheSize(mContext!!)
            tv_cache.text = cache
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each label is set only when its stored value is non-empty. The Alipay label is gated on
        // the account number but shows the account name.
        val nick = InfoUtils.getWXNick()
        if (nick.isNotEmpty()) tv_nick.text = InfoUtils.getWXNick()
        val aliNum = InfoUtils.getAliNum()
        if (aliNum.isNotEmpty()) tv_nick_ali.text = InfoUtils.getAliName()
        val phone = InfoUtils.getUserPhone()
        if (phone.isNotEmpty()) tv_phone.text = InfoUtils.getUserPhone()
        bt_logout.onClick {
            val dialog = MyDialogFragment()
            dialog.setContent("确定退出登录吗？")
            dialog.show(supportFragmentManager, "LoginActivity")
            dialog.setClickListener(object : MyDialogFragment.ClickListener {

                @SuppressLint("SetTextI18n")
                override fun okClick() {
                    // The push alias is cleared before clearAllKey wipes the stored user data, and
                    // all open activities are finished before the login screen is started.
                    logoutJPush()
                    SharedPreferencesUtil.clearAllKey()
                    AppManager.getAppManager().finishAllActivity()
                    readyGo(WXLoginActivity::class.java)
                }

                override fun cancelClick() {

                }
            })
        }
        //清除缓存
        setting_cache.onClick {
            val dialog = MyDialogFragment()
            dialog.setContent("确定清除缓存吗？")
            dialog.show(supportFragmentManager, "LoginActivity")
            dialog.setClickListener(object : MyDialogFragment.ClickListener {

                @SuppressLint("SetTextI18n")
                override fun okClick() {
                    DataCleanManager.cleanInternalCache(mContext!!)
                    DataCleanManager.cleanExternalCache(mContext)
                    // The label is set to a fixed zero value and not recomputed by calling
                    // getTotalCacheSize again.
                    tv_cache.text = "0.00M"

                }

                override fun cancelClick() {
                }
            })

        }
        rl_bind_ali.onClick {
            // Binding Alipay needs identity verification. Without it, the dialog offers to open
            // AuthenticationActivity.
            if (InfoUtils.isAuthentication()) {
                readyGo(BindAliActivity::class.java)
            } else {
                val dialog = MyDialogFragment()
                dialog.setContent("未实名认证、暂不能绑定支付宝，是否去认证?")
                dialog.setOkContent("是")
                dialog.setCancelContent("否")
                dialog.show(supportFragmentManager, "myDialogFragment")
                dialog.setClickListener(object : MyDialogFragment.ClickListener {

                    override fun okClick() {
                        readyGo(AuthenticationActivity::class.java)
                    }

                    override fun cancelClick() {
                    }
                })

            }
        }
        rl_bind.onClick {
            val wxnick = InfoUtils.getWXNick()
            // A stored WeChat nickname means an account is bound, so the row offers to unbind it.
            // With no nickname, it runs the WeChat login to bind one.
            if (wxnick.isNotEmpty()) {
                val dialog = MyDialogFragment()
                dialog.setContent("确定解绑微信账号?")
                dialog.show(supportFragmentManager, "myDialogFragment")
                dialog.setClickListener(object : MyDialogFragment.ClickListener {
                    override fun okClick() {
                        //解绑
                        HttpMethods.getInstance().bindWx(ProgressSubscriber<BaseModel<User>>(this@SettingActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                            override fun onError(p0: Throwable?) {

                            }

                            override fun onNext(t: BaseModel<User>?) {
                                if (!t!!.isSuccess()) toast(t.msg) else {
                                    // On a successful unbind, both the stored nickname and the
                                    // label are emptied, so the next tap on this row takes the
                                    // bind path.
                                    InfoUtils.saveWXNick("")
                                    tv_nick.text = ""
                                    toast("解绑成功")
                                }

                            }
                        }, false))
                    }

                    override fun cancelClick() {

                    }
                })
            } else {
                WXUtils.login(object : WXUtils.LoginListener {
                    override fun getCode(code: String?) {

                        // The code returned by the WeChat login is sent to the server. On success,
                        // the returned userAppName is stored and shown as the nickname.
                        HttpMethods.getInstance().bindWx(code!!, ProgressSubscriber<BaseModel<User>>(this@SettingActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                            override fun onError(p0: Throwable?) {

                            }

                            override fun onNext(t: BaseModel<User>?) {
                                if (!t!!.isSuccess()) {
                                    toast(t.msg)
                                } else {
                                    toast("绑定成功")
                                    //保存昵称
                                    InfoUtils.saveWXNick(t.data.userAppName)
                                    tv_nick.text = t.data.userAppName
                                }
                            }
                        }, false))
                    }

                    override fun getToken(url: String?) {
                    }
                })
            }
        }

        // The switch is set from the stored flag before the listener is attached, so the initial
        // value does not send a request.
        sw.isChecked = InfoUtils.getCanContact()
        // The guard stops a request when code sets the switch to the stored value. For example,
        // with the stored flag false, a user switching on sends "Y". If that request fails,
        // onError sets the switch back to false, the listener fires with b == false, that matches
        // the stored flag, and nothing is sent.
        sw.onCheckedChange { button, b ->
            if (b == InfoUtils.getCanContact()) {
                // The switch already matches the stored flag, so no request is sent.
            } else if (b) {
                changeContactType("Y")
            } else {
                changeContactType("N")
            }
        }

    }

    /**
     * Opens the chat only when the storage permission is granted. Otherwise it asks for the
     * permission, and the answer arrives in onRequestPermissionsResult.
     */
    private fun conversationWrapper() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
        } else {
            conversation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // After the permission is granted, the code calls conversationWrapper again rather
            // than conversation, so the permission is checked once more before the chat opens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                conversationWrapper()
            } else {
                toast("您拒绝了权限")
            }
        }
    }

    private fun conversation() {
        // The image loader is set on every call, before the chat screen is started.
        MQImage.setImageLoader(MQGlideImageLoader4())
        // 在自定义资料中 设置用户信息，更新自定义资料也调用这个方法
        val map = HashMap<String, String>()
        map["name"] = InfoUtils.getAliName()
        map["avatar"] = InfoUtils.getcustomerHeadimg()
        map["tel"] = InfoUtils.getUserPhone()
        map["comment"] = InfoUtils.getID()
        // The same map is passed to both setClientInfo and updateClientInfo.
        startActivity(MQIntentBuilder(this).setClientInfo(map).updateClientInfo(map).build())
    }

    private fun changeContactType(s: String) {
        HttpMethods.getInstance().contactMe(s, ProgressSubscriber<BaseModel<User>>(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
            override fun onError(p0: Throwable?) {
                // If the request fails, the switch is set back to the stored flag, undoing the
                // user's toggle.
                sw.isChecked = InfoUtils.getCanContact()
            }

            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess()) {
                    // On success, the stored flag is flipped rather than set from s. This is
                    // correct only because the listener sends a request just when the switch
                    // differs from the stored value.
                    InfoUtils.saveCanContact(!InfoUtils.getCanContact())
                }
                // This runs whether or not the server reports success, so after a rejected change
                // the switch returns to its previous state.
                sw.isChecked = InfoUtils.getCanContact()
            }

        }, false))
    }

    internal fun logoutJPush() {
        // Sets the JPush alias to an empty string, and the result callback ignores the outcome.
        JPushInterface.setAlias(this, "", object : TagAliasCallback {
            override fun gotResult(i: Int, s: String?, set: Set<String>?) {}
        })
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {}

    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * Runs the same label refresh as init each time the screen is resumed, so values stored while
     * another screen was open are shown. An empty stored value leaves the current label text
     * unchanged.
     */
    override fun onResume() {
        super.onResume()
        val nick = InfoUtils.getWXNick()
        if (nick.isNotEmpty()) tv_nick.text = InfoUtils.getWXNick()
        val aliNum = InfoUtils.getAliNum()
        if (aliNum.isNotEmpty()) tv_nick_ali.text = InfoUtils.getAliName()


    }
}
