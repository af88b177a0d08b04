/*
 * Shows the splash layout, then three seconds after init opens BannerActivity and finishes itself;
 * it neither binds the event bus nor handles events.
 */
package ixrovik.mimibao

import android.os.Handler
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.ui.BannerActivity
import ixrovik.mimibao.ui.ToolsBaseActivity

/**
 * 闪屏界面
 **/
class SplashActivity : ToolsBaseActivity(){
    private val handler = Handler()
    private val openBanner = Runnable {
        readyGo(BannerActivity::class.java)
        finish()
    }

    override fun init() {
        handler.postDelayed(openBanner, 3000)
    }

    override fun onDestroy() {
        // Removing the pending runnable stops it from opening BannerActivity after this screen is
        // already destroyed, for example when the user leaves early.
        handler.removeCallbacks(openBanner)
        super.onDestroy()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun isBindEventBus(): Boolean {
       return false
    }
}
