package ixrovik.mimibao

import android.os.Handler
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.ui.BannerActivity
import ixrovik.mimibao.ui.ToolsBaseActivity

/**
 * 闪屏界面
 **/
class SplashActivity : ToolsBaseActivity(){
    override fun init() {
        // Waits 3000 ms, then opens BannerActivity; finish() drops the splash so Back does not
        // return to it.
        Handler().postDelayed(Runnable {
            readyGo(BannerActivity::class.java)
            finish()
        }, 3000)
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
