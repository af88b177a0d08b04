/*
 * Base for fragments whose subclasses supply a layout id, set up views, run `init()` and
 * optionally receive events from `RxBus`. On attach it stores the activity as `mContext` and reads
 * the screen size in pixels. `onCreateView` inflates the layout, calls `initView`, then subscribes
 * to the bus if `isBindEventBus()` is true. `init()` runs only after the activity is created, and
 * `onDestroyView` drops the subscription. The `readyGo` helpers start activities with optional
 * extras or a request code.
 */
package ixrovik.mimibao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus

abstract class BaseFragment : Fragment() {
    /**
     * Set to the attached activity in `onAttach`; null before that.
     */
    var mContext : Context? = null
    /**
     * Screen width and height in pixels from the default display, filled in `onAttach`; both stay
     * 0 until the fragment is attached.
     */
    protected var width: Int = 0
    protected var height: Int = 0
    /**
     * Non-null only while a view exists and the subclass asked for bus events.
     */
    private var mSubscription: Subscription? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mContext = activity
        var dm = DisplayMetrics()
        val windowManager = activity!!.windowManager
        // `getMetrics` writes the display size into `dm`, so the reads below see real pixel
        // counts.
        windowManager.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels
        height = dm.heightPixels
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Passes false for attach so the fragment manager can add the view to `container` itself.
        val view = inflater.inflate(getContentLayoutId(), container, false)
        // init View
        initView(view)
        // 注册eventBus
        if (isBindEventBus())
            // Events are moved to the main thread, so `onEventComing` may touch views. When
            // `isBindEventBus()` is false nothing registers and `mSubscription` stays null.
            mSubscription = RxBus.getDefault()
                    .register<EventCenter<*>>(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Action1<EventCenter<*>> { eventCenter -> onEventComing(eventCenter) })

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after `onCreateView`, so views bound in `initView` already exist when subclasses
        // initialise.
        init()
    }

    override fun onDestroyView() {
        // Unsubscribing here stops events reaching a fragment whose view is gone. Nulling the
        // field lets a later `onCreateView` register again cleanly.
        mSubscription?.unsubscribe()
        mSubscription = null
        super.onDestroyView()
    }

    /**
     * 初始化view,例如findViewById等
     *
     * @param inflate
     */
    protected open fun initView(inflate: View) {}

    /**
     * 初始化
     */
    protected abstract fun init()

    /**
     * 是否绑定EventBus
     */
    protected abstract fun isBindEventBus(): Boolean

    /**
     * 接收通知
     *
     * @param eventCenter
     */
    protected abstract fun onEventComing(eventCenter: EventCenter<*>)

    protected abstract fun getContentLayoutId(): Int

    fun readyGo(clazz: Class<*>) {

        val intent = Intent(activity, clazz)
        startActivity(intent)
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    protected fun readyGo(clazz: Class<*>, bundle: Bundle?) {
        val intent = Intent(activity, clazz)

        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * The result comes back to this fragment's `onActivityResult` with `requestCode`.
     */
    protected fun readyGoForResult(clazz: Class<*>, requestCode: Int) {
        val intent = Intent(activity, clazz)
        startActivityForResult(intent, requestCode)
    }

    fun readyGoForResult(clazz: Class<*>, requestCode: Int, bundle: Bundle?) {
        val intent = Intent(activity, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }
}
