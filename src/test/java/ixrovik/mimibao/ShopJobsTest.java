package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebViewClient;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.ui.BuyVipActivity;
import ixrovik.mimibao.ui.GameActivity;
import ixrovik.mimibao.ui.GoodsActivity;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.NewsActivity;
import ixrovik.mimibao.ui.PrepaidRefillActivity;
import ixrovik.mimibao.ui.PunchCardActivity;
import ixrovik.mimibao.ui.TaskListActivity;
import ixrovik.mimibao.ui.WebShopActivity;

/**
 * The message tab's menu hub (J46) and what it opens: news (J47), H5 games (J48), shop web views (J50), PDD goods,
 * their detail, share poster and earnings (J51-J53), web pages (J49, from the goods banner) and phone top-up with
 * coupons (J54).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    // ---- helpers ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen from started, once the server's answer it waits for is in (MainActivity's permission requests skipped). */
    static Intent started(Activity from) throws InterruptedException {
        Backend.await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list's row showing text, scrolled into view, or null. */
    static View row(RecyclerView list, String text) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    static View awaitRow(RecyclerView list, String text) throws InterruptedException {
        try {
            Backend.await(() -> row(list, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no row \"" + text + "\" in " + texts(list));
        }
        return row(list, text);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message tab (SaleFragment) of a logged-in user, as MainActivity shows it. */
    static SaleFragment saleTab(String phone) throws InterruptedException {
        Backend.logIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> fragment(main, HomeFragment.class) != null);
        main.findViewById(R.id.rl_message).performClick();
        idle();
        // what logging in and starting up opened is not this test's concern
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle();
        }
        return fragment(main, SaleFragment.class);
    }

    // ---- J46, J47: the menu hub ----

    @Test
    public void menuHubOpensEachFeatureByItsCode() throws Exception {
        SaleFragment sale = saleTab("13733000001");
        Activity main = sale.requireActivity();
        RecyclerView page = sale.requireView().findViewById(R.id.recyclerView);
        View header = awaitRow(page, "资讯");
        RecyclerView menu = header.findViewById(R.id.recyclerView_header);

        awaitRow(menu, "任务大厅").performClick();
        assertOpens(TaskListActivity.class, started(main));
        awaitRow(menu, "每日打卡").performClick();
        assertOpens(PunchCardActivity.class, started(main));
        awaitRow(menu, "开通会员").performClick();
        assertOpens(BuyVipActivity.class, started(main));
        awaitRow(menu, "拼多多").performClick();
        assertOpens(GoodsActivity.class, started(main));
        awaitRow(menu, "淘宝优惠券").performClick();
        Intent taobao = started(main);
        assertOpens(WebShopActivity.class, taobao);
        assertEquals("1", taobao.getStringExtra("type"));
        // the top-up page and the game ask the server for their address first
        awaitRow(menu, "话费充值").performClick();
        Intent refill = started(main);
        assertOpens(PrepaidRefillActivity.class, refill);
        assertEquals("https://www.appsite.example/refill/index.html", refill.getStringExtra("content"));
        awaitRow(menu, "小游戏").performClick();
        Intent game = started(main);
        assertOpens(GameActivity.class, game);
        assertEquals("https://h5.game.example/2048/", game.getStringExtra("content"));

        // the H5 game rows under the header: the game opens without the page's own navigation bar
        RecyclerView casual = awaitRow(page, "休闲游戏").findViewById(R.id.recyclerView_header);
        awaitRow(casual, "消消乐").performClick();
        Intent xxl = started(main);
        assertOpens(GameActivity.class, xxl);
        assertEquals("https://h5.game.example/xxl/", xxl.getStringExtra("content"));
        assertEquals("消消乐", xxl.getStringExtra("title"));
        assertFalse(xxl.getBooleanExtra("flag", true));

        // J47: news is a placeholder page whose back button closes it
        awaitRow(menu, "资讯").performClick();
        Intent news = started(main);
        assertOpens(NewsActivity.class, news);
        NewsActivity newsPage = Robolectric.buildActivity(NewsActivity.class, news).setup().get();
        newsPage.findViewById(R.id.iv_left).performClick();
        assertTrue(newsPage.isFinishing());
    }

    // ---- J48: H5 games ----

    static android.webkit.WebView page(Activity screen) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webView)).getView();
    }

    @Test
    public void gamePageLoadsTheGameAndHandsPayLinksToTheirApps() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("title", "消消乐").putExtra("content", "https://h5.game.example/xxl/").putExtra("flag", false);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        assertEquals("消消乐", text(game.getWindow().getDecorView(), R.id.tv_title));
        android.webkit.WebView web = page(game);
        assertEquals("https://h5.game.example/xxl/", shadowOf(web).getLastLoadedUrl());

        // the game's Alipay link goes to the Alipay app; the page does not try to load it
        WebViewClient client = shadowOf(web).getWebViewClient();
        String alipay = "alipays://platformapi/startApp?appId=20000067&url=pay";
        assertTrue(client.shouldOverrideUrlLoading(web, alipay));
        Intent toAlipay = started(game);
        assertEquals(Intent.ACTION_VIEW, toAlipay.getAction());
        assertEquals(alipay, toAlipay.getDataString());

        // a WeChat pay link needs the WeChat app
        String weixin = "weixin://wap/pay?prepayid=wx201&package=1&noncestr=a&sign=b";
        assertTrue(client.shouldOverrideUrlLoading(web, weixin));
        idle();
        assertEquals("暂未安装微信、请安装后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weChat);
        assertTrue(client.shouldOverrideUrlLoading(web, weixin));
        assertEquals(weixin, started(game).getDataString());
    }

    // ---- J50: the shop web view ----

    @Test
    public void taobaoCouponPageLoadsAndIsHandedToTaobao() throws Exception {
        String url = "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_TAOBAO_PID";
        // as the menu hub sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShopActivity.class)
                .putExtra("title", "大额优惠券").putExtra("type", "1").putExtra("content", url);
        WebShopActivity shop = Robolectric.buildActivity(WebShopActivity.class, intent).setup().get();
        assertEquals("大额优惠券", text(shop.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(url, shadowOf(page(shop)).getLastLoadedUrl());
        Intent taobao = started(shop);
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());
        assertEquals(url, taobao.getDataString());
    }
}
