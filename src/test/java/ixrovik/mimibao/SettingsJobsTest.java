/*
 * Checks the me tab and the screens it leads to, each on a fresh logged-in user so server state
 * never carries over between tests. Screens are built with Robolectric and driven by clicks and
 * typed text. Server answers are awaited with Backend.await, then checked through toasts, view
 * texts, the next started intent and the values InfoUtils keeps. The shared fields screen and main
 * are set only by openMain, so tests that pause or resume the main screen must open it through
 * openMain or openMeTab first. Dialogs are found by their fragment tag and confirmed through their
 * bt_ok button.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.ui.AboutUsActivity;
import ixrovik.mimibao.ui.AuthenticationActivity;
import ixrovik.mimibao.ui.BindAliActivity;
import ixrovik.mimibao.ui.ChangeUserNameActivity;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.MeFragment;
import ixrovik.mimibao.ui.SettingActivity;
import ixrovik.mimibao.ui.StrategyActivity;
import ixrovik.mimibao.ui.StrategyDetailActivity;
import ixrovik.mimibao.ui.TicklingActivity;
import ixrovik.mimibao.ui.UserDetailActivity;
import ixrovik.mimibao.ui.WXLoginActivity;
import ixrovik.mimibao.utils.InfoUtils;

/**
 * The me tab, editing the profile from it, customer service, feedback, how-to guide, settings (cache, logout), real-name
 * authentication and binding Alipay (both reached from settings), about us.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void appTalksToTheBackendStandIn() {
        // port() is called only for its side effect on Backend.SERVER before any screen is built;
        // the returned port is dropped.
        Backend.SERVER.port();
    }

    /**
     * This hides the statically imported Screens.started, which idles the main looper first. This
     * one reads the next started intent at once, so it only sees activities already started by the
     * time of the call.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Idling runs the queued fragment transaction, so the dialog is attached and requireView has a
     * view. Without it, the lookup by tag can return null.
     */
    private static void tapDialogOk(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView()
                .findViewById(R.id.bt_ok).performClick();
    }

    /**
     * Returns the first attached fragment of the given type, or null. Null is what lets it serve
     * as a readiness check inside Backend.await.
     */
    private static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Kept so a test can pause and resume the main screen while another screen is on top.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    /** The main screen of the logged-in user, once its start-up answers are in (it shows the home tab). */
    private MainActivity openMain() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // The home tab's fragment shows up only after the start-up requests have answered, so its
        // presence marks the screen as ready.
        Backend.await(() -> fragment(main, HomeFragment.class) != null);
        return main;
    }

    /** The me tab of the logged-in user, once it shows the server's answer. */
    private View openMeTab(String phone) throws Exception {
        openMain().findViewById(R.id.rl_me).performClick();
        // The tab switch commits a fragment transaction, and MeFragment is not findable until the
        // looper has run it.
        shadowOf(Looper.getMainLooper()).idle();
        View me = fragment(main, MeFragment.class).requireView();
        // The server's default nickname is the prefix followed by the phone's substring from index
        // 7, which is the last four digits of an 11-digit number.
        Backend.await(() -> text(me, R.id.tv_name).equals("用户" + phone.substring(7)));
        return me;
    }

    @Test
    public void meTabShowsTheAccountAndBalanceFromTheServerAndLeadsToItsScreens() throws Exception {
        Backend.logIn("13600136001");
        Backend.SERVER.deposit("13600136001", "12.5");
        View me = openMeTab("13600136001");

        // The deposit of 12.5 is expected to be shown with two decimals, as 12.50 at the end of
        // the wallet text.
        Backend.await(() -> text(me, R.id.tv_wallet).endsWith("12.50"));
        assertEquals("普通会员", text(me, R.id.tv_vip));
        me.findViewById(R.id.rl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), started(main).getComponent().getClassName());
        me.findViewById(R.id.rl_tickling).performClick();
        assertEquals(TicklingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void meTabAvatarOpensTheProfileWhereANewNicknameAndAvatarAreSaved() throws Exception {
        // Camera and storage are granted up front, because the test expects the avatar click to
        // open the picker popup straight away rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.logIn("13600136009");
        View me = openMeTab("13600136009");
        me.findViewById(R.id.iv_header).performClick();
        UserDetailActivity profile = open(UserDetailActivity.class, started(main));
        // Pausing main mirrors it going behind the profile. Resuming it later is what the test
        // relies on for the me tab to show the new name.
        screen.pause();

        profile.findViewById(R.id.rl_nick).performClick();
        ChangeUserNameActivity nick = open(ChangeUserNameActivity.class, started(profile));
        // A one-character nickname is expected to be refused locally with a toast, before any
        // request is sent.
        type(nick, R.id.et_name, "米");
        nick.findViewById(R.id.tv_name).performClick();
        assertEquals("昵称至少要2位", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.et_name, "米米新人");
        nick.findViewById(R.id.tv_name).performClick();
        Backend.await(nick::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());

        // a new avatar picked from the album is uploaded, then saved with the profile
        File photo = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.iv_header).performClick();
        // bt_2 is the popup's album choice, and its started intent is answered below.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_2).performClick();
        // The profile screen is expected to accept result code 200 with the path under pic_path,
        // not RESULT_OK.
        shadowOf(profile).receiveResult(started(profile), 200, new Intent().putExtra("pic_path", photo.getPath()));
        awaitToast("用户信息修改成功");

        // back on the me tab: the new name, and the avatar is the server's copy of the upload
        screen.resume();
        Backend.await(() -> text(me, R.id.tv_name).equals("米米新人"));
        // The stored avatar must now point at the local server's files path on its current port,
        // not at the cached file picked above.
        assertTrue(InfoUtils.getcustomerHeadimg().startsWith("http://127.0.0.1:" + Backend.SERVER.port() + "/files/"));
    }

    @Test
    public void customerServiceOpensTheChatWithTheUsersDetails() throws Exception {
        // storage was allowed on the splash-ad screen, which asks for it before the app goes on
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.logIn("13600136002");
        View me = openMeTab("13600136002");
        me.findViewById(R.id.rl_service).performClick();

        Intent chat = started(main);
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the user's details as a serializable map: the phone under tel and the
        // InfoUtils ID under comment.
        Map<?, ?> client = (Map<?, ?>) chat.getSerializableExtra(MQConversationActivity.EXTRA_CLIENT_INFO);
        assertEquals("13600136002", client.get("tel"));
        assertEquals(InfoUtils.getID(), client.get("comment"));
    }

    @Test
    public void customerServiceWithoutStorageAsksForItAndOpensTheChatOnceAllowed() throws Exception {
        // storage not allowed (e.g. withdrawn in the system settings since the splash-ad screen asked)
        Backend.logIn("13600136008");
        View me = openMeTab("13600136008");
        me.findViewById(R.id.rl_service).performClick();

        // With storage not granted, tapping service asks for permission instead of starting the
        // chat.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver a permission result by itself, so the test calls the
        // callback with a granted answer.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MQConversationActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsTextThenIsSentAndTheScreenCloses() throws Exception {
        Backend.logIn("13600136003");
        TicklingActivity feedback = Robolectric.buildActivity(TicklingActivity.class).setup().get();
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.et_comment, "附近的红包太少了");
        // The counter shows typed length over 400, and the feedback text typed above is 8
        // characters long.
        assertEquals("8/400", text(feedback.getWindow().getDecorView(), R.id.tv_num));
        feedback.findViewById(R.id.tv_submit).performClick();
        Backend.await(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void howToGuideListsTheServersArticlesAndOpensOne() throws Exception {
        Backend.logIn("13600136004");
        openMain();
        fragment(main, HomeFragment.class).requireView().findViewById(R.id.tv_right).performClick();
        Intent open = started(main);
        assertEquals(StrategyActivity.class.getName(), open.getComponent().getClassName());

        StrategyActivity guide = Robolectric.buildActivity(StrategyActivity.class, open).setup().get();
        RecyclerView list = guide.findViewById(R.id.recyclerView);
        // Waiting for at least one laid-out child ensures the adapter has rows bound, not just
        // set.
        Backend.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The server is expected to return three articles. Position 1 is the second one, whose
        // title and page address the next checks expect.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent article = started(guide);
        assertEquals(StrategyDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("如何发红包", article.getStringExtra("title"));
        StrategyDetailActivity detail = Robolectric.buildActivity(StrategyDetailActivity.class, article).setup().get();
        assertEquals("https://www.appsite.example/howto/send.html",
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void settingsShowAndClearTheCacheAndLogOutToTheWeChatLogin() throws Exception {
        Backend.logIn("13600136005");
        File cached = new File(app.getCacheDir(), "images/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Exactly 1024 × 1024 bytes are written, and the settings label is expected to read
            // 1.00M for them. The test therefore also assumes nothing else of size sits in the
            // cache directory.
            out.write(new byte[1024 * 1024]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView cache = settings.findViewById(R.id.tv_cache);
        assertEquals("1.00M", cache.getText().toString());

        settings.findViewById(R.id.setting_cache).performClick();
        // The cache and logout confirmations are both looked up under the tag LoginActivity.
        tapDialogOk(settings, "LoginActivity");
        assertEquals("0.00M", cache.getText().toString());
        assertFalse(cached.exists());

        settings.findViewById(R.id.bt_logout).performClick();
        tapDialogOk(settings, "LoginActivity");
        assertEquals(WXLoginActivity.class.getName(), started(settings).getComponent().getClassName());
        // Logging out finishes settings after starting the WeChat login screen, and also clears
        // the stored login flag and token.
        assertTrue(settings.isFinishing());
        assertFalse(InfoUtils.isLogin());
        assertEquals("", InfoUtils.getToken());
    }

    @Test
    public void settingsSendAnUnverifiedUserToRealNameAuthenticationWhichTheServerChecks() throws Exception {
        Backend.logIn("13600136006");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_bind_ali).performClick();
        // An unverified user gets a confirmation dialog first, and only its OK starts the
        // authentication screen.
        tapDialogOk(settings, "myDialogFragment");
        Intent open = started(settings);
        assertEquals(AuthenticationActivity.class.getName(), open.getComponent().getClassName());

        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, open).setup().get();
        type(auth, R.id.et_name, "张三");
        // The check button stays disabled until the ID number is filled in too.
        assertFalse(auth.findViewById(R.id.bt_check).isEnabled());
        // The server is expected to reject this number with a toast, and to accept the second one
        // typed below. Until the accepted answer arrives, the screen stays open and the user stays
        // unverified.
        type(auth, R.id.et_num, "110105194912310021");
        auth.findViewById(R.id.bt_check).performClick();
        Backend.await(() -> "身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(InfoUtils.isAuthentication());

        type(auth, R.id.et_num, "11010519491231002X");
        auth.findViewById(R.id.bt_check).performClick();
        Backend.await(auth::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(InfoUtils.isAuthentication());
        assertEquals("张三", InfoUtils.getAliName());
    }

    @Test
    public void verifiedUserBindsAnAlipayAccountUnderTheirRealName() throws Exception {
        Backend.logIn("13600136007");
        // Opened directly, without an intent, just to make the user verified before settings is
        // built.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        type(auth, R.id.et_name, "李四");
        type(auth, R.id.et_num, "11010119900307803X");
        auth.findViewById(R.id.bt_check).performClick();
        Backend.await(auth::isFinishing);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // verified, but no Alipay account yet
        assertEquals("未绑定", text(settings.getWindow().getDecorView(), R.id.tv_nick_ali));
        settings.findViewById(R.id.rl_bind_ali).performClick();
        Intent open = started(settings);
        assertEquals(BindAliActivity.class.getName(), open.getComponent().getClassName());
        BindAliActivity ali = Robolectric.buildActivity(BindAliActivity.class, open).setup().get();
        EditText name = ali.findViewById(R.id.et_name);
        // The bind screen prefills the verified real name and locks the field, so only the Alipay
        // account can be entered.
        assertEquals("李四", name.getText().toString());
        assertFalse(name.isEnabled());
        ali.findViewById(R.id.bt_ok).performClick();
        // An empty account is refused locally with a toast, before any request is sent.
        assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());

        type(ali, R.id.et_num, "lisi@alipay.example");
        ali.findViewById(R.id.bt_ok).performClick();
        Backend.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("lisi@alipay.example", InfoUtils.getAliNum());
        // A freshly built settings screen is needed to see the updated binding, because the one
        // already open is not checked for a refresh.
        SettingActivity back = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("李四", text(back.getWindow().getDecorView(), R.id.tv_nick_ali));
    }

    @Test
    public void aboutUsShowsTheInstalledVersion() {
        // No login or server wait is used here. The about screen is opened from settings and its
        // version label is read right after setup.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_about_us).performClick();
        Intent open = started(settings);
        assertEquals(AboutUsActivity.class.getName(), open.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, open).setup().get();
        assertEquals("版本号1.0.0", text(about.getWindow().getDecorView(), R.id.tv_version));
    }
}
