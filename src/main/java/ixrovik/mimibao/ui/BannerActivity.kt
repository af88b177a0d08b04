/*
 * Runs the launch splash screen. It asks for location, phone-state and storage permissions, shows
 * a splash ad in fl_main with a countdown in skip_view, and then opens the guide, main or login
 * screen. init starts the permission request. A grant fetches the ad, and a refusal opens the
 * app's system settings page and finishes. A dismissed ad and a missing ad both lead to next().
 * Together with onPause and onResume, next() uses canJump so that navigation only happens while
 * the activity is in the foreground.
 */
package ixrovik.mimibao.ui

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.tbruyelle.rxpermissions.RxPermissions

import org.jetbrains.anko.toast

import ixrovik.mimibao.GuideActivity
import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.Utils

/**
 * Acts as its own ad listener. Only the dismiss, no-ad and tick callbacks drive the screen, and
 * the rest are empty.
 */
class BannerActivity : ToolsBaseActivity(),SplashADListener{
    override fun onADClicked() {}

    override fun onADPresent() {}

    override fun onADExposure() {}

    override fun getContentLayoutId(): Int {
        return R.layout.activity_banner
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {}

    private var splashAD: SplashAD? = null

    /**
     * Main-thread handler that only posts the delayed next() after a failed ad load. onDestroy
     * clears it.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())

    // 页面处于前台时才允许跳转到下一页面
    var canJump: Boolean = false

    /**
     * Minimum time in milliseconds the screen stays up when no ad comes, counted from the ad
     * request.
     */
    private val minSplashTimeWhenNoAD = 2000
    /**
     * Countdown text, where %d receives whole seconds left.
     */
    private val SKIP_TEXT = "点击跳过 %d"

    /**
     * Set when the ad request starts. onNoAD subtracts it to find how long the screen has been
     * shown.
     */
    private var fetchSplashADTime = 0L

    /**
     * The subscriber gets one combined result, so all three permissions must be granted for the ad
     * to load.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private fun checkBaiDuPermission() {
        val permissions = RxPermissions(this)
        permissions.request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        // 用户已授权该权限
                        fetchSplashAD(this, findViewById(R.id.fl_main) as FrameLayout, findViewById(R.id.skip_view), "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", this, 0)
                    }
                    else{
                        // On refusal, shows a toast, opens this app's details page in system
                        // settings through Utils.jumpWeb and closes the splash screen.
                        toast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。")
                        var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        Utils.jumpWeb(intent,this)
                        finish()
                    }
                }
    }

    private fun fetchSplashAD(activity: Activity, container: ViewGroup?, skipContainer: View, appId: String,
                                      posId: String, adListener: SplashADListener, fetchDelay: Int) {
        // The timestamp is taken before the ad object is created, so onNoAD measures from the
        // request.
        fetchSplashADTime = System.currentTimeMillis()
        splashAD = SplashAD(activity, container, skipContainer, appId, posId, adListener, fetchDelay)
    }

    override fun onADDismissed() {
        next()
    }

    override fun onNoAD(error: AdError?) {
        // If no ad is reported 500 ms after the request, the delay is 2000 - 500 = 1500 ms. After
        // 2500 ms it is 0 and next() is posted at once.
        val alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime
        //广告已经加载取回的时间
        val shouldDelayMills = if (alreadyDelayMills > minSplashTimeWhenNoAD) 0L else minSplashTimeWhenNoAD - alreadyDelayMills
        //为防止加载广告失败后迅速跳转至下一页面
        handler!!.postDelayed({ next() }, shouldDelayMills)
    }

    override fun onADTick(millisUntilFinished: Long) {
        // Rounds the remaining milliseconds to the nearest second: 2400 ms shows 2 and 2600 ms
        // shows 3.
        findViewById<TextView>(R.id.skip_view).text = String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f))
    }

    override fun init() {
        checkBaiDuPermission()
    }

    /**
     * Navigates only when canJump is set. Otherwise it just sets canJump, and the pending jump is
     * carried out in the next onResume.
     */
    private fun next() {
        if (canJump) {
            val intent = Intent()
            // When InfoUtils.isDown() is false the guide is started. Otherwise the login state
            // picks MainActivity or WXLoginActivity. finish() then removes the splash in each
            // case.
            if (!InfoUtils.isDown()){
                intent.setClass(this,GuideActivity::class.java)
                startActivity(intent)
            }else if (InfoUtils.isLogin()) {
                readyGo(MainActivity::class.java)
            }else readyGo(WXLoginActivity::class.java)
            finish()
        } else {
            canJump = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops navigation while the activity is in the background.
        canJump = false
    }

    override fun onResume() {
        super.onResume()
        // Carries out a jump that was requested while the activity was paused.
        if (canJump) {
            next()
        }
        canJump = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // 退出前清理该handler发送的runnable task
        handler!!.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes both keys. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 开屏页面屏蔽回退按钮
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
