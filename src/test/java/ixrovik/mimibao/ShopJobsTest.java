/*
 * Robolectric tests that drive the message tab's menu and the screens it leads to against a local
 * test backend, then check the intents each screen starts, the text it shows, the URLs its web
 * views load and the toasts it raises. Most tests log a user in through Backend, build one
 * activity from an intent shaped as its caller sends it, and poll with Backend.await until the
 * server's answer appears on screen. The helpers started, fragment and shown find the next screen,
 * an attached fragment and a text view. Server state such as VIP status, PDD orders and a paid
 * top-up is seeded through Backend.SERVER before the screens that read it.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.content.pm.PackageInfo;
import android.webkit.WebViewClient;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.ui.BuyVipActivity;
import ixrovik.mimibao.ui.GameActivity;
import ixrovik.mimibao.ui.CouponActivity;
import ixrovik.mimibao.ui.CouponListFragment;
import ixrovik.mimibao.ui.GoodsActivity;
import ixrovik.mimibao.ui.GoodsAllFragment;
import ixrovik.mimibao.ui.GoodsDetailActivity;
import ixrovik.mimibao.ui.GoodsListFragment;
import ixrovik.mimibao.ui.PDDGoodsOrderActivity;
import ixrovik.mimibao.ui.PDDGoodsOrderDetailActivity;
import ixrovik.mimibao.ui.PDDGoodsOrderListActivity;
import ixrovik.mimibao.ui.PDDGoodsOrderListFragment;
import ixrovik.mimibao.ui.PDDShareActivity;
import ixrovik.mimibao.ui.WebActivity;
import ixrovik.mimibao.utils.InfoUtils;
import ixrovik.mimibao.utils.QCodeUtilsTest;
import ixrovik.mimibao.utils.WXUtils;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.NewsActivity;
import ixrovik.mimibao.ui.PrepaidRefillActivity;
import ixrovik.mimibao.ui.PunchCardActivity;
import ixrovik.mimibao.ui.TaskListActivity;
import ixrovik.mimibao.ui.WebShopActivity;

/**
 * The message tab's menu hub and what it opens: news, H5 games, shop web views, PDD goods,
 * their detail, share poster and earnings, web pages (from the goods banner) and phone top-up with
 * coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    // ---- helpers ----

    /** The next screen from started, once the server's answer it waits for is in (MainActivity's permission requests skipped). */
    static Intent started(Activity from) throws InterruptedException {
        // Polls until a real next screen is queued, throwing away permission-request intents on
        // the way so they are never taken for it.
        Backend.await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Peek, then pop, is needed because only a permission request may be discarded; the
            // first other intent must stay queued for the pop after the wait.
            while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        // Pops the intent the wait found, so the next call to started sees only intents queued
        // after this one.
        return shadowOf(from).getNextStartedActivity();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idling first lets pending fragment transactions commit, so a fragment added by the last
        // click is already in the manager's list.
        idle();
        // Returns the first attached fragment of the type in the manager's order, or null if none
        // is attached; nested child fragments are not searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Logs in; the main screen logging in opens is not the concern of these tests. */
    static void logIn(String phone) throws InterruptedException {
        Backend.logIn(phone);
        // Drains every intent the application queued while logging in, idling between pops, so the
        // tests' started calls never return a login-time screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** The message tab (SaleFragment) of a logged-in user, as MainActivity shows it. */
    static SaleFragment saleTab(String phone) throws InterruptedException {
        logIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment appearing shows MainActivity has finished starting up, so the message
        // tab's button is ready to click.
        Backend.await(() -> fragment(main, HomeFragment.class) != null);
        main.findViewById(R.id.rl_message).performClick();
        idle();
        // what logging in and starting up opened is not this test's concern
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle();
        }
        // Idles again inside fragment, so the tab switch from the click has committed before the
        // lookup.
        return fragment(main, SaleFragment.class);
    }

    // ---- the menu hub ----

    @Test
    public void menuHubOpensEachFeatureByItsCode() throws Exception {
        // Each test uses its own phone number, so server-side state from one test does not show up
        // in another.
        SaleFragment sale = saleTab("13733000001");
        Activity main = sale.requireActivity();
        RecyclerView page = sale.requireView().findViewById(R.id.recyclerView);
        // The feature menu is a nested RecyclerView inside the first row of the page list; that
        // row is found by its news entry.
        View header = awaitRow(page, "资讯");
        RecyclerView menu = header.findViewById(R.id.recyclerView_header);

        // Each click is followed by started, which pops the intent, so every assertion sees only
        // the screen opened by its own click.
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
        // The menu sends type "1" here; the shop web view test shows that type hands the page to
        // an outside viewer.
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
        // The default of true makes the assertion fail if the extra is missing, so it checks that
        // false was actually sent.
        assertFalse(xxl.getBooleanExtra("flag", true));

        // news is a placeholder page whose back button closes it
        awaitRow(menu, "资讯").performClick();
        Intent news = started(main);
        // open builds the screen from the intent it was given, so its back button can be tried on
        // a real instance.
        NewsActivity newsPage = open(NewsActivity.class, news);
        newsPage.findViewById(R.id.iv_left).performClick();
        assertTrue(newsPage.isFinishing());
    }

    // ---- H5 games ----

    static android.webkit.WebView page(Activity screen) {
        // The app's web view is the SDK's own class; its getView yields the platform WebView that
        // Robolectric's shadow records loads and clients on. The cast fails if the SDK returns
        // another view type.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webView)).getView();
    }

    @Test
    public void gamePageLoadsTheGameAndHandsPayLinksToTheirApps() throws Exception {
        // The intent carries the same three extras the menu hub sends for a casual game, with flag
        // false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("title", "消消乐").putExtra("content", "https://h5.game.example/xxl/").putExtra("flag", false);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        assertEquals("消消乐", text(game.getWindow().getDecorView(), R.id.tv_title));
        android.webkit.WebView web = page(game);
        assertEquals("https://h5.game.example/xxl/", shadowOf(web).getLastLoadedUrl());

        // the game's Alipay link goes to the Alipay app; the page does not try to load it
        WebViewClient client = shadowOf(web).getWebViewClient();
        String alipay = "alipays://platformapi/startApp?appId=20000067&url=pay";
        // Returning true tells the web view the app handled the link, so the page never tries to
        // load the pay scheme itself.
        assertTrue(client.shouldOverrideUrlLoading(web, alipay));
        // The handler queues an ACTION_VIEW intent whose data is the link unchanged.
        Intent toAlipay = started(game);
        assertEquals(Intent.ACTION_VIEW, toAlipay.getAction());
        assertEquals(alipay, toAlipay.getDataString());

        // a WeChat pay link needs the WeChat app
        String weixin = "weixin://wap/pay?prepayid=wx201&package=1&noncestr=a&sign=b";
        assertTrue(client.shouldOverrideUrlLoading(web, weixin));
        // Idling lets the toast posted by the handler show before it is read.
        idle();
        assertEquals("暂未安装微信、请安装后再试", ShadowToast.getTextOfLatestToast());
        // With no package installed, the weixin: link only raises the toast and starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once this package is installed through the shadow package manager, the same link is
        // handed on as a view intent.
        shadowOf(game.getPackageManager()).installPackage(weChat);
        assertTrue(client.shouldOverrideUrlLoading(web, weixin));
        assertEquals(weixin, started(game).getDataString());
    }

    // ---- the shop web view ----

    @Test
    public void taobaoCouponPageLoadsAndIsHandedToTaobao() throws Exception {
        // A type "1" shop page loads the URL in its own web view and also opens it outside the
        // app.
        String url = "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_TAOBAO_PID";
        // as the menu hub sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShopActivity.class)
                .putExtra("title", "大额优惠券").putExtra("type", "1").putExtra("content", url);
        WebShopActivity shop = Robolectric.buildActivity(WebShopActivity.class, intent).setup().get();
        assertEquals("大额优惠券", text(shop.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(url, shadowOf(page(shop)).getLastLoadedUrl());
        // Nothing was clicked; the screen queues this view intent during setup because of type
        // "1".
        Intent taobao = started(shop);
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());
        assertEquals(url, taobao.getDataString());
    }

    // ---- PDD goods, the goods banner's web page ----

    /** The text view showing exactly text under root, or null. */
    static View shown(View root, String text) {
        // Only the exact full text matches, checked with toString, so a row with extra characters
        // around the text is not found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first, in child order; the loop condition also ends the search at once when root
        // is not a ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static RecyclerView list(Fragment f) {
        return f.requireView().findViewById(R.id.recyclerView);
    }

    /** The goods rows show the PDD logo before the name. */
    static String goods(String name) {
        // The goods rows' text starts with a colon and two spaces before the name, so the search
        // text has to include them.
        return ":  " + name;
    }

    static GoodsActivity goodsScreen(String phone) throws InterruptedException {
        logIn(phone);
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
        // The category tabs appear only after the server's category list arrives, so the food tab
        // being shown means the screen has loaded.
        Backend.await(() -> shown(goods.findViewById(R.id.magic_indicator), "食品") != null);
        return goods;
    }

    @Test
    public void goodsAreBrowsedAllAndByCategorySearchedAndOpened() throws Exception {
        GoodsActivity goods = goodsScreen("13733000051");
        View window = goods.getWindow().getDecorView();
        GoodsAllFragment all = fragment(goods, GoodsAllFragment.class);
        View nuts = awaitRow(list(all), goods("坚果礼盒 1500g"));
        // 59.90 less the 10.00 coupon
        assertEquals("49.9", text(nuts, R.id.tv_new_price));
        assertEquals("10.0元", text(nuts, R.id.tv_sale_price));
        awaitRow(list(all), goods("无线蓝牙耳机"));

        // search narrows the list to the matching goods
        ((EditText) goods.findViewById(R.id.et_search)).setText("红枣");
        goods.findViewById(R.id.tv_search).performClick();
        // The search is answered by the server, so the test waits until the list shrinks to the
        // two matching goods.
        Backend.await(() -> list(all).getAdapter().getItemCount() == 2);
        awaitRow(list(all), goods("新疆红枣 1kg")).performClick();
        Intent detail = started(goods);
        assertOpens(GoodsDetailActivity.class, detail);
        // The detail screen receives the goods id as a string extra, not the row's position.
        assertEquals("100004", detail.getStringExtra("goodId"));

        // a category tab lists only its goods, under its name
        shown(goods.findViewById(R.id.magic_indicator), "日用").performClick();
        idle();
        assertEquals("日用", text(window, R.id.tv_title));
        // Tabs are told apart by their optId argument; optId "2" is the daily-goods tab. If no
        // fragment matches, daily stays null and list(daily) fails.
        GoodsListFragment daily = null;
        for (Fragment f : goods.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsListFragment && "2".equals(f.getArguments().getString("optId"))) {
                daily = (GoodsListFragment) f;
            }
        }
        RecyclerView dailyList = list(daily);
        awaitRow(dailyList, goods("抽纸 24包整箱")).performClick();
        assertEquals("100002", started(goods).getStringExtra("goodId"));
        // Checked after the click so the server's answer has loaded; the daily tab holds exactly
        // two goods.
        assertEquals(2, dailyList.getAdapter().getItemCount());

        // the banner opens its page in a web view
        list(all).scrollToPosition(0);
        idle();
        // The banner view wraps a RecyclerView as its first child; the first page's first child is
        // the clickable image.
        RecyclerView banner = (RecyclerView) ((ViewGroup) all.getInflater().findViewById(R.id.banner)).getChildAt(0);
        ((ViewGroup) banner.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        Intent web = started(goods);
        WebActivity page = open(WebActivity.class, web);
        assertEquals("拼多多百亿补贴", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("https://mobile.yangkeduo.com/", shadowOf(page(page)).getLastLoadedUrl());
    }

    // ---- goods detail, buy link, share poster ----

    @Test
    public void goodsDetailBuysThroughTheUsersLinkAndSharesAPosterWithIt() throws Exception {
        logIn("13733000052");
        // The expected buy link is the goods link with the logged-in user's id as pid, so it is
        // built after logging in.
        String link = "https://p.pinduoduo.com/g100001?pid=" + InfoUtils.getID();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goodId", "100001");
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        View window = detail.getWindow().getDecorView();
        Backend.await(() -> text(window, R.id.tv_title).equals("坚果礼盒 1500g"));
        // 59.90 less the 10.00 coupon; 20% of 49.90 earned by sharing
        assertEquals("券后价:49.9元", text(window, R.id.tv_ticket_new_price));
        assertEquals("分享赚9.98", text(window, R.id.tv_share_goods));

        // buying opens the user's promotion link in the shop web view, which loads it there
        detail.findViewById(R.id.tv_buy).performClick();
        Intent buy = started(detail);
        assertOpens(WebShopActivity.class, buy);
        // Type "2", unlike the menu's type "1", keeps the page inside the app's web view.
        assertEquals("2", buy.getStringExtra("type"));
        assertEquals(link, buy.getStringExtra("content"));
        WebShopActivity shop = Robolectric.buildActivity(WebShopActivity.class, buy).setup().get();
        assertEquals(link, shadowOf(page(shop)).getLastLoadedUrl());
        // With type "2" nothing is queued after setup, in contrast to the coupon page's outside
        // hand-off.
        assertNull(shadowOf(shop).getNextStartedActivity());

        // sharing makes a poster with the link as text and as a QR code, and copies the text
        detail.findViewById(R.id.tv_share_goods).performClick();
        Intent share = started(detail);
        PDDShareActivity poster = open(PDDShareActivity.class, share);
        assertEquals(link, text(poster.getWindow().getDecorView(), R.id.tv_old_link));
        // The QR code drawn on the poster is decoded from its bitmap and must hold the same link
        // as the text line.
        assertEquals(link, QCodeUtilsTest.scan(((BitmapDrawable) ((ImageView) poster.findViewById(R.id.iv_code)).getDrawable()).getBitmap()));
        poster.findViewById(R.id.tv_2).performClick();
        ClipboardManager clipboard = (ClipboardManager) poster.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the start of the copied text is fixed: name, original price, coupon price and link,
        // each on its own line. The text itself is the failure message, so a mismatch shows what
        // was copied.
        assertTrue(copied, copied.startsWith("坚果礼盒 1500g\n【原价】59.9\n【券后价】49.9元\n" + link + "\n"));
        assertEquals("复制成功、前往粘贴", ShadowToast.getTextOfLatestToast());
    }

    // ---- PDD earnings and orders ----

    @Test
    public void pddEarningsAndOrdersComeFromTheOrdersBoughtThroughTheUsersLinks() throws Exception {
        GoodsActivity goods = goodsScreen("13733000053");
        // Two orders are placed on the server for this user before the earnings screen asks for
        // them.
        Backend.SERVER.pddOrder("13733000053", "100001", "1");
        Backend.SERVER.pddOrder("13733000053", "100004", "2");
        goods.findViewById(R.id.iv_money).performClick();
        Intent intent = started(goods);
        PDDGoodsOrderActivity earnings = open(PDDGoodsOrderActivity.class, intent);
        View window = earnings.getWindow().getDecorView();
        // 20% of 49.90 and 25% of 30.90, both today
        Backend.await(() -> text(window, R.id.tv_money).equals("17.70"));
        assertEquals("2", text(window, R.id.tv_today_num));
        assertEquals("17.70", text(window, R.id.tv_today_money));

        earnings.findViewById(R.id.rl_total).performClick();
        Intent listIntent = started(earnings);
        PDDGoodsOrderListActivity orders = open(PDDGoodsOrderListActivity.class, listIntent);
        // The order list's first fragment holds all orders; both bought goods must be in it before
        // one is opened.
        RecyclerView all = list(fragment(orders, PDDGoodsOrderListFragment.class));
        awaitRow(all, "新疆红枣 1kg");
        awaitRow(all, "坚果礼盒 1500g").performClick();
        Intent detailIntent = started(orders);
        PDDGoodsOrderDetailActivity detail = open(PDDGoodsOrderDetailActivity.class, detailIntent);
        View detailWindow = detail.getWindow().getDecorView();
        Backend.await(() -> text(detailWindow, R.id.tv_title).equals("坚果礼盒 1500g"));
        assertEquals("已结算", text(detailWindow, R.id.tv_order_type));
        // The settled order earns 20% of the 49.90 coupon price, 9.98.
        assertEquals("9.98", text(detailWindow, R.id.tv_have_money));
        // the order leads back to its goods
        detail.findViewById(R.id.rl_goods).performClick();
        assertEquals("100001", started(detail).getStringExtra("goodId"));
    }

    // ---- phone top-up with coupons ----

    @Test
    public void phoneTopUpUsesAVipCouponForTheNumberTypedAndIsPaidOutsideTheWallet() throws Exception {
        logIn("13733000054");
        // The user's VIP status is set on the server before the screen loads, so the coupon list
        // it fetches holds the top-up coupons.
        Backend.SERVER.vip("13733000054", "2");
        // as the menu hub sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepaidRefillActivity.class)
                .putExtra("title", "").putExtra("content", "https://www.appsite.example/refill/index.html");
        // The controller is kept, not just the activity, so the screen can be torn down at the
        // end.
        ActivityController<PrepaidRefillActivity> screen = Robolectric.buildActivity(PrepaidRefillActivity.class, intent).setup();
        PrepaidRefillActivity refill = screen.get();
        // the menu hub that opens this page has registered the app with WeChat (SaleFragment.init)
        WXUtils.rigist(refill);
        assertEquals("https://www.appsite.example/refill/index.html", shadowOf(page(refill)).getLastLoadedUrl());
        RecyclerView coupons = refill.findViewById(R.id.recyclerView);
        awaitRow(coupons, "充100.00返现");
        View use = awaitRow(coupons, "充50.00返现").findViewById(R.id.bt_use);
        assertEquals("立即使用", ((TextView) use).getText().toString());

        // the number is checked before the pay sheet opens
        use.performClick();
        // An empty number is refused with a toast, before any pay sheet is shown.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) refill.findViewById(R.id.et_phone)).setText("1373300");
        use.performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        idle();
        // Neither refused attempt added the pay sheet, so it is absent even after idling.
        assertNull(refill.getSupportFragmentManager().findFragmentByTag("payForFragment"));

        // the pay sheet offers no wallet for a top-up; WeChat pay is chosen and needs the WeChat app
        ((EditText) refill.findViewById(R.id.et_phone)).setText("13733000099");
        use.performClick();
        idle();
        View sheet = ((DialogFragment) refill.getSupportFragmentManager().findFragmentByTag("payForFragment")).requireView();
        // The wallet row is hidden on this sheet, so WeChat pay is the option confirmed with
        // bt_ok.
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_wallet).getVisibility());
        sheet.findViewById(R.id.bt_ok).performClick();
        // The sheet closes before the pay attempt; no WeChat package is installed in this test, so
        // the attempt ends in a toast.
        Backend.await(() -> refill.getSupportFragmentManager().findFragmentByTag("payForFragment") == null);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // once WeChat reports the order paid, the coupon is used by that order
        Backend.SERVER.partnerPaid("13733000054");
        refill.findViewById(R.id.tv_right).performClick();
        Intent couponsIntent = started(refill);
        CouponActivity mine = open(CouponActivity.class, couponsIntent);
        View window = mine.getWindow().getDecorView();
        // The wait ends only once the server's coupon counts have arrived; both counts are
        // expected to read 1.
        Backend.await(() -> text(window, R.id.tv_can_use).equals("1"));
        assertEquals("1", text(window, R.id.tv_can_month_use));
        shown(mine.findViewById(R.id.magic_indicator), "已使用").performClick();
        idle();
        CouponListFragment used = null;
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            // Coupon list tabs are told apart by their type argument; type "1" is the tab just
            // chosen by its used label.
            if (f instanceof CouponListFragment && "1".equals(f.getArguments().getString("type"))) {
                used = (CouponListFragment) f;
            }
        }
        View row = awaitRow(list(used), "充值满50.00返现");
        // A used coupon names the order that used it; only the number's fixed prefix is checked,
        // since the number comes from the server.
        assertTrue(text(row, R.id.tv_order_num).startsWith("订单号:NO"));
        // Taking the screen through pause, stop and destroy runs its teardown within this test.
        screen.pause().stop().destroy();
    }
}
