/*
 * Sets up each screen in a fixed order: it joins the AppManager stack, inflates the subclass
 * layout, optionally subscribes to RxBus, and only then hands over to init. onDestroy undoes the
 * bus and stack entries before the framework teardown. openLoginActivity can be called from any
 * thread and resets the app to the login screen.
 */
package ixrovik.mimibao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ixrovik.mimibao.app.AppManager;
import ixrovik.mimibao.eventbus.EventCenter;
import ixrovik.mimibao.eventbus.RxBus;
import ixrovik.mimibao.utils.SharedPreferencesUtil;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Base of every activity: sets the content layout, calls init(), receives RxBus events on the main thread when
 * isBindEventBus(), and keeps the activity stack in AppManager.
 */
public abstract class ToolsBaseActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init, so subclasses can already use mContext there.
        mContext = this;
        // Joining the stack here lets finishAllActivity in openLoginActivity close this screen as
        // well.
        AppManager.getAppManager().addActivity(this);
        // The layout must exist before init runs, because init looks up views (TaskListActivity
        // binds iv_left there).
        setContentView(getContentLayoutId());
        // isBindEventBus is read again in onDestroy, so it must return the same value for the
        // whole life of the activity.
        if (isBindEventBus()) {
            // observeOn moves delivery to the main thread, so onEventComming may touch views even
            // when an event is posted from a worker thread.
            RxBus.getDefault()
                    .<EventCenter<?>>register(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<EventCenter<?>>() {
                        @Override
                        public void call(EventCenter<?> eventCenter) {
                            onEventComming(eventCenter);
                        }
                    });
        }
        init();
    }

    @Override
    protected void onDestroy() {
        if (isBindEventBus()) {
            RxBus.getDefault().unregister(this);
        }
        AppManager.getAppManager().removeActivity(this);
        // super.onDestroy comes after this class's own cleanup.
        super.onDestroy();
    }

    public Context getMContext() {
        return mContext;
    }

    protected abstract void init();

    protected abstract int getContentLayoutId();

    protected abstract boolean isBindEventBus();

    protected abstract void onEventComming(EventCenter<?> eventCenter);

    public void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // With a null bundle the intent carries no extras, the same as readyGo(clazz).
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void readyGoForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(this, clazz), requestCode);
    }

    /**
     * The session is no longer valid (HttpLog calls this from a network thread): tell the user why, forget the
     * stored login, close every screen and open the login screen.
     */
    public void openLoginActivity(final Activity activity, final String message) {
        // Toast and startActivity must run on the main thread, while the caller may be a network
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                // The stored login is cleared before the login screen opens, so it does not start
                // with the old values.
                SharedPreferencesUtil.clearAllKey();
                AppManager.getAppManager().finishAllActivity();
                activity.startActivity(new Intent(activity, WXLoginActivity.class));
            }
        });
    }
}
