/*
 * Drives whole app screens under Robolectric: each test builds activities, clicks views or sends
 * broadcasts, then waits with Backend.await for background work to finish. It then asserts on the
 * activities started, the latest toast, dialog fragments found by tag, and values saved in
 * SharedPreferences. The helpers take the next started intent, click and then idle the main
 * looper, and find a view inside a tagged DialogFragment.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.ui.BindWXActivity;
import ixrovik.mimibao.ui.WXLoginActivity;
import ixrovik.mimibao.ui.WebActivity;
import ixrovik.mimibao.utils.InfoUtils;
import ixrovik.mimibao.utils.SharedPreferencesUtil;

/**
 * The start-up work of MainActivity, the WeChat login screen, binding a phone to a new WeChat account, push
 * receiver, clock-change receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void appTalksToTheBackendStandIn() {
        Backend.SERVER.port();
    }

    private static Intent started(Activity from) {
        // This consumes the intent, so the next call returns a later one or null, as the agreement
        // test checks.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main thread before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogButton(FragmentActivity activity, String tag, int id) {
        // requireView throws if the fragment has no view yet, so the dialog must already be shown.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(id);
    }

    @Test
    public void mainActivityStartSyncsServerTimeSavesUserInfoAndOffersANewerVersion() throws Exception {
        Backend.logIn("13700137001");
        // the installed app is older than the version the server offers
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update dialog appears only after the background start-up calls, so the test waits
        // for its tag.
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("myDialogFragment") != null);

        assertFalse(SharedPreferencesUtil.getValueFromKey("timeStamp").isEmpty());
        // The VIP level is filled in asynchronously, so the test waits for it instead of reading
        // it at once.
        Backend.await(() -> !InfoUtils.getVipLevel().isEmpty());
        assertEquals("0", InfoUtils.getVipType());
        TextView content = main.getSupportFragmentManager().findFragmentByTag("myDialogFragment").requireView()
                .findViewById(R.id.tv_content);
        assertEquals("有新版本了、快去更新吧~", content.getText().toString());
        dialogButton(main, "myDialogFragment", R.id.bt_ok).performClick();
        // OK on the update dialog opens the download address in an ACTION_VIEW intent.
        Intent update = started(main);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://www.appsite.example/download/mimibao.apk", update.getDataString());
    }

    @Test
    public void weChatLoginLinksTheAgreementAsksToTickItThenSaysWeChatIsNotInstalled() {
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        TextView agreement = login.findViewById(R.id.tv_agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent web = started(login);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("title"));

        // the agreement box starts ticked; without it there is no WeChat login
        tap(login, R.id.iv_agreement);
        // With the box unticked, tapping the WeChat row shows a toast and no dialog.
        tap(login, R.id.rl_wx);
        assertEquals("请阅读隐私协议并勾选", ShadowToast.getTextOfLatestToast());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("LoginActivity"));

        tap(login, R.id.iv_agreement);
        tap(login, R.id.rl_wx);
        TextView content = login.getSupportFragmentManager().findFragmentByTag("LoginActivity").requireView()
                .findViewById(R.id.tv_content);
        assertEquals("手机正在打开您的微信", content.getText().toString());
        dialogButton(login, "LoginActivity", R.id.bt_ok).performClick();
        // there is no WeChat app on this device to sign in with
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
    }

    /** WeChat hands WXLoginActivity an authorisation code; the screen then logs in with it. */
    private static WXLoginActivity weChatAnswers(String code) throws Exception {
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        login.setCode(code);
        // Returns before the login finishes, so callers wait with Backend.await.
        login.getKey();
        return login;
    }

    @Test
    public void newWeChatAccountIsBoundToAPhoneThenLogsInDirectly() throws Exception {
        WXLoginActivity login = weChatAnswers("wx-code-7001");
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bindIntent = started(login);
        assertEquals(BindWXActivity.class.getName(), bindIntent.getComponent().getClassName());
        assertEquals("wx-code-7001", bindIntent.getStringExtra("code"));
        // An unknown WeChat account is sent to the bind screen along with its code, and no login
        // happens yet.
        assertFalse(InfoUtils.isLogin());

        BindWXActivity bind = Robolectric.buildActivity(BindWXActivity.class, bindIntent).setup().get();
        type(bind, R.id.et_phone, "13700137002");
        bind.findViewById(R.id.tv_verification).performClick();
        // Waits until Backend.SERVER has a code recorded for this phone, then types that code.
        Backend.await(() -> Backend.SERVER.smsCode("13700137002") != null);
        type(bind, R.id.et_verification, Backend.SERVER.smsCode("13700137002"));
        bind.findViewById(R.id.bt_bind).performClick();
        Backend.await(bind::isFinishing);
        // stops the 60 s SMS countdown, whose timer thread would otherwise outlive this test
        bind.fail();
        assertEquals(MainActivity.class.getName(), started(bind).getComponent().getClassName());
        // the WeChat login screen closes with it
        assertTrue(login.isFinishing());
        assertTrue(InfoUtils.isLogin());
        assertEquals("13700137002", InfoUtils.getUserPhone());

        // the same WeChat account now logs straight in to that phone's account
        SharedPreferencesUtil.clearAllKey();
        WXLoginActivity again = weChatAnswers("wx-code-7001");
        Backend.await(again::isFinishing);
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals("13700137002", InfoUtils.getUserPhone());
    }

    private MainActivity loggedInMain(String phone) throws Exception {
        Backend.logIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A saved timeStamp marks the main screen's start-up sync as done.
        Backend.await(() -> !SharedPreferencesUtil.getValueFromKey("timeStamp").isEmpty());
        return main;
    }

    private void push(String action) {
        // The intent carries the JPush action prefix, a category and package set to this app, and
        // notification id 7, and idling delivers it.
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushNotificationLightsTheMessageDotAndOpeningItShowsTheMainScreen() throws Exception {
        MainActivity main = loggedInMain("13700137004");
        View dot = main.findViewById(R.id.iv_radio);
        assertEquals(View.INVISIBLE, dot.getVisibility());

        push("NOTIFICATION_RECEIVED");
        assertEquals(View.VISIBLE, dot.getVisibility());
        // on the message tab the dot goes out and new notifications leave it out
        tap(main, R.id.rl_message);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        push("NOTIFICATION_RECEIVED");
        assertEquals(View.INVISIBLE, dot.getVisibility());

        push("NOTIFICATION_OPENED");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // NEW_TASK is set because the activity is started from outside an activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void clockChangeFetchesTheServerTimeOffsetAgain() throws Exception {
        loggedInMain("13700137005");
        // the user moves the clock a day on: the saved offset no longer holds
        SharedPreferencesUtil.commenSave("timeStamp", "86400000");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The pattern matches an empty value or the planted value, so the wait ends only when a
        // fresh offset has been saved.
        Backend.await(() -> !SharedPreferencesUtil.getValueFromKey("timeStamp").matches("|86400000"));
        // the server and this test share one clock
        assertTrue(Math.abs(Long.parseLong(SharedPreferencesUtil.getValueFromKey("timeStamp"))) < 60000);
    }
}
