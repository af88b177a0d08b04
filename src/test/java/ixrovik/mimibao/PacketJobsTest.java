/*
 * Tests what happens to red packets after they are sent, all through the app's own screens and
 * HTTP calls against the local server. Shared helpers build the state: send fills and submits
 * SendRedPageActivity and pays from a wallet funded by Backend.SERVER.deposit. bannerPacket and
 * sentFromWallet create packets with HttpMethods directly. packetId turns a detail intent's order
 * number into the packet id that list and map intents carry. A test usually sends as one user,
 * switches with switchTo to a viewer, opens a screen from an intent, and waits on network-driven
 * state with Backend.await before asserting. Intents the screens start are read with started and
 * opened with open.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.mvp.model.RedPacket;
import ixrovik.mimibao.ui.CreateCodeActivity;
import ixrovik.mimibao.ui.FindFragment;
import ixrovik.mimibao.ui.MyReceiveRedPacketFragment;
import ixrovik.mimibao.ui.MySendRedPacketFragment;
import ixrovik.mimibao.ui.NavigationActivity;
import ixrovik.mimibao.ui.PhotoViewActivity;
import ixrovik.mimibao.ui.RedPacketBannerActivity;
import ixrovik.mimibao.ui.RedPacketDetailActivity;
import ixrovik.mimibao.ui.RedPacketDrawListActivity;
import ixrovik.mimibao.ui.RedPacketListActivity;
import ixrovik.mimibao.ui.SearchPacketActivity;
import ixrovik.mimibao.ui.SendRedPageActivity;
import ixrovik.mimibao.ui.TransmitDetailActivity;
import ixrovik.mimibao.ui.TransmitRedPacketDetailActivity;
import ixrovik.mimibao.utils.InfoUtils;
import ixrovik.mimibao.utils.QCodeUtils;
import ixrovik.mimibao.utils.QCodeUtilsTest;
import ixrovik.mimibao.utils.WXUtils;
import ixrovik.mimibao.wxapi.WXEntryActivity;

/**
 * The red-packet jobs after sending: the square and search, the detail screen's comment, report,
 * grabbers, navigation, share and QR poster, transmit packets, banner packets, my
 * packets and the photo viewer. Packets are sent through SendRedPageActivity, paid from the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketJobsTest {

    /**
     * The device's and every sent packet's coordinates; MapJobsTest compares map centres and
     * markers against the same values.
     */
    static final String LAT = "39.908823", LNG = "116.397470";

    // ---- helpers ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the list row showing text and taps it. */
    static void tapRow(RecyclerView list, String text) throws InterruptedException {
        // awaitRow waits until a row showing the text exists, so a list still loading from the
        // server does not fail the tap.
        awaitRow(list, text).performClick();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Runs idle first, then returns the first fragment of the requested type in the manager's
        // order. It never returns null: with no match it fails the test.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets a request the app sends after what the test waited for (a count after a toast) reach the server. */
    static void settle() throws InterruptedException {
        // This is a fixed 500 ms sleep with no condition, so it only covers a follow-up request
        // that the server answers within that time.
        Thread.sleep(500);
        idle();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // Waits until some fragment holds the tag, then returns the fragment under that tag at
        // that moment; the cast fails if it is not a DialogFragment.
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String photo(String name) throws Exception {
        // A blank 64 by 64 PNG in the cache directory; calling this again with the same name
        // overwrites the file.
        File photo = new File(app().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo.getPath();
    }

    /**
     * Sends a red packet (3 of them for money yuan) or a transmit packet as the logged-in user, from the
     * device's place or the one picked, with two photos, paid from the wallet; returns the detail screen's
     * intent the app then starts.
     */
    static Intent send(boolean redPacket, String title, String money, PoiInfo place, String linkTitle, String link)
            throws Exception {
        Intent start = new Intent(app(), SendRedPageActivity.class).putExtra("isRedPacket", redPacket)
                .putExtra("latitude", LAT).putExtra("longtitude", LNG);
        SendRedPageActivity send = Robolectric.buildActivity(SendRedPageActivity.class, start).setup().get();
        // chooseImg starts the image picker. The picked paths are then delivered as the result of
        // that started intent under selector_results, so the screen treats them as the answer to
        // its own request.
        send.chooseImg();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("one"));
        picked.add(photo("two"));
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", picked));
        // Without a place, the packet keeps the LAT and LNG extras the screen started with; with
        // one, the place comes back as the picker's poiInfo result.
        if (place != null) {
            send.findViewById(R.id.rl_location).performClick();
            shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("poiInfo", place));
        }
        type(send, R.id.et_title, title);
        type(send, R.id.et_content, title + "，快来");
        type(send, R.id.et_money, money);
        // The packet count is always 3, whatever money is given; tests that grab one later expect
        // "1/3".
        type(send, R.id.et_num, "3");
        // Link fields are only filled when link is given, so linkTitle is ignored when link is
        // null.
        if (link != null) {
            send.findViewById(R.id.rl_setting).performClick();
            type(send, R.id.et_url_title, linkTitle);
            type(send, R.id.et_url_content, link);
        }
        send.findViewById(R.id.bt_create).performClick();
        // Paying from the wallet needs enough balance, which is why every caller deposits first.
        // The pay dialog's ok button submits the order.
        dialog(send, "payForFragment").requireView().findViewById(R.id.bt_ok).performClick();
        Backend.await(send::isFinishing);
        // After the send screen finishes, its next started intent is the detail screen it opened.
        // That intent carries an orderNum, which packetId resolves.
        return shadowOf(send).getNextStartedActivity();
    }

    /** The packet id behind an order number, as the detail request answers it. */
    static String packetId(Intent detail) throws InterruptedException {
        AtomicReference<RedPacket> packet = new AtomicReference<>();
        HashMap<String, String> map = new HashMap<>();
        // Only orderNum is sent, so the packet id comes from the server's detail answer and not
        // from the intent.
        map.put("orderNum", detail.getStringExtra("orderNum"));
        HttpMethods.Companion.getInstance().redPacketDetail(map, new ProgressSubscriber<BaseModel<RedPacket>>(app(),
                new ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>>() {
                    @Override
                    public void onNext(BaseModel<RedPacket> t) {
                        packet.set(t.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }, false));
        Backend.await(() -> packet.get() != null);
        return packet.get().packetId;
    }

    /**
     * The detail screen once loaded and past its four-second wait (so its countdown does not outlive the test).
     */
    static RedPacketDetailActivity showDetail(Intent intent) throws InterruptedException {
        RedPacketDetailActivity detail = open(RedPacketDetailActivity.class, intent);
        TextView ok = detail.findViewById(R.id.bt_ok);
        // Both conditions are needed: the packet loaded, and the button text past its "秒后可领取"
        // countdown, so no countdown timer is still running when the test ends.
        Backend.await(() -> detail.getRedPacket() != null && !ok.getText().toString().contains("秒后可领取"));
        return detail;
    }

    /** The detail screen of a sent red packet as viewer opens it from a list (by its id). */
    static RedPacketDetailActivity detailAs(String viewer, Intent sent) throws Exception {
        // The id is looked up while the sender is still logged in, before switching to the viewer.
        String id = packetId(sent);
        switchTo(viewer);
        // The detail screen is opened by packetId and status "0", not by orderNum as send's intent
        // does.
        Intent open = new Intent(app(), RedPacketDetailActivity.class).putExtra("packetId", id).putExtra("packetStatus", "0");
        RedPacketDetailActivity detail = showDetail(open);
        return detail;
    }

    static View header(RedPacketDetailActivity detail) {
        // Returns the view held by getInflate; the share, code, address, header and photo controls
        // are looked up in it rather than in the screen.
        return detail.getInflate();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Permissions alone are not enough here: the GPS provider is also marked enabled on the
        // shadow LocationManager.
        shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** MainActivity as the launcher leaves it, once the home tab's map has the device's place. */
    static MainActivity main() throws InterruptedException {
        grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until InfoUtils holds a latitude, which the map stores once it has the device's
        // place.
        Backend.await(() -> !InfoUtils.getLat().isEmpty());
        return main;
    }

    /**
     * A banner packet (category 3: an advertiser's packet with a link, which the app itself does not send)
     * of count packets, created with the app's own calls as the logged-in user and paid from the wallet.
     */
    static String bannerPacket(String title, String link, int count) throws InterruptedException {
        HashMap<String, String> add = new HashMap<>();
        add.put("packetTitle", title);
        add.put("packetContent", title);
        // totalMoney equals the count, so for example count 2 gives "2" yuan over 2 packets; that
        // is why the banner test expects a grab above 0 and at most 2.
        add.put("totalMoney", String.valueOf(count));
        add.put("packetNum", String.valueOf(count));
        // Category "3" is the banner kind; the banner title and link fields below only make sense
        // for it.
        add.put("packetCategory", "3");
        add.put("packetType", "0");
        add.put("packetLat", LAT);
        add.put("packetLng", LNG);
        add.put("imgUrl", "http://images.example/banner.png");
        add.put("packetBannerTitle", title);
        add.put("packetBannerUrl", link);
        return sentFromWallet(add);
    }

    /** The packet of add (addRedPacket's fields) created with the app's own calls as the logged-in user, paid from the wallet; its id. */
    static String sentFromWallet(HashMap<String, String> add) throws InterruptedException {
        AtomicReference<BaseModel<RedPacket>> added = new AtomicReference<>();
        // Adding only creates an unpaid order; the wallet payment below has to follow before the
        // packet exists for others.
        HttpMethods.Companion.getInstance().addRedPacket(add, new ProgressSubscriber<>(app(), answer(added), false));
        Backend.await(() -> added.get() != null);
        // The server's msg is the failure message, so a refused add shows why.
        assertTrue(added.get().msg, added.get().isSuccess());
        HashMap<String, String> pay = new HashMap<>();
        pay.put("userId", InfoUtils.getID());
        pay.put("goodsId", "1");
        pay.put("payType", "walletPay");
        // The order number from the add answer ties this payment to that packet.
        pay.put("orderNum", added.get().data.orderNum);
        AtomicReference<BaseModel<JsonObject>> paid = new AtomicReference<>();
        HttpMethods.Companion.getInstance().toPay(pay, new ProgressSubscriber<>(app(), answer(paid), false));
        Backend.await(() -> paid.get() != null);
        assertTrue(paid.get().msg, paid.get().isSuccess());
        // The id comes from the add answer, not the payment answer.
        return added.get().data.packetId;
    }

    // ---- the square and search ----

    @Test
    public void squareListsTransmitPacketsAndOpensOne() throws Exception {
        Backend.logIn("13700000131");
        Backend.SERVER.deposit("13700000131", "10");
        // A transmit packet of 1 yuan; packetId is looked up before switching users.
        String id = packetId(send(false, "广场上的转发包", "1", null, null, null));

        switchTo("13700000132");
        MainActivity main = main();
        // Tapping rl_find switches to the square tab; idle runs before the fragment lookup so its
        // list starts loading.
        main.findViewById(R.id.rl_find).performClick();
        idle();
        tapRow(fragment(main, FindFragment.class).requireView().findViewById(R.id.recyclerView), "广场上的转发包");

        // A transmit packet opens TransmitRedPacketDetailActivity with the same id the sender's
        // lookup returned.
        Intent detail = started(main);
        assertEquals(TransmitRedPacketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("packetId"));
    }

    @Test
    public void searchFindsPacketsByKeyword() throws Exception {
        Backend.logIn("13700000141");
        Backend.SERVER.deposit("13700000141", "10");
        String id = packetId(send(true, "搜索用的午饭红包", "3", null, null, null));

        switchTo("13700000142");
        SearchPacketActivity search = Robolectric.buildActivity(SearchPacketActivity.class).setup().get();
        // No search button is pressed: typing the keyword alone must make the matching packet's
        // row appear.
        type(search, R.id.et_search, "午饭");
        tapRow(search.findViewById(R.id.recyclerView), "搜索用的午饭红包");

        Intent detail = started(search);
        assertEquals(RedPacketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("packetId"));
    }

    // ---- on the detail screen ----

    @Test
    public void commentAndReplyShowUnderThePacket() throws Exception {
        Backend.logIn("13700000161");
        Backend.SERVER.deposit("13700000161", "10");
        RedPacketDetailActivity detail = detailAs("13700000162", send(true, "评论用的红包", "3", null, null, null));

        detail.findViewById(R.id.bt_comment).performClick();
        DialogFragment comment = dialog(detail, "commentFragment");
        // an empty comment is refused before anything is sent
        comment.requireView().findViewById(R.id.tv_send).performClick();
        // The toast is read at once because an empty comment is refused on the click, before any
        // request.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.requireView().findViewById(R.id.et_comment)).setText("谢谢老板");
        comment.requireView().findViewById(R.id.tv_send).performClick();
        // The success toast follows the server's answer, so it is awaited.
        awaitToast("评论成功");

        // the list reloads with the comment; tapping it answers it
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Tapping the row opens a fresh comment dialog under the same tag for a reply.
        tapRow(list, "谢谢老板");
        // Waits until the tag holds a different fragment than the first dialog, so dialog() below
        // cannot return the old one.
        Backend.await(() -> detail.getSupportFragmentManager().findFragmentByTag("commentFragment") != comment);
        DialogFragment reply = dialog(detail, "commentFragment");
        EditText text = reply.requireView().findViewById(R.id.et_comment);
        // The viewer shows as 用户0162, the last four digits of phone 13700000162, and the hint
        // names them as the one being answered.
        assertEquals("回复用户0162...", text.getHint().toString());
        text.setText("不客气");
        reply.requireView().findViewById(R.id.tv_send).performClick();
        awaitToast("回复成功");
        // A reply row shows the name, a colon and the text.
        awaitRow(list, "用户0162:不客气");
    }

    @Test
    public void reportIsSentOncePerUser() throws Exception {
        Backend.logIn("13700000171");
        Backend.SERVER.deposit("13700000171", "10");
        RedPacketDetailActivity detail = detailAs("13700000172", send(true, "被举报的红包", "3", null, null, null));

        detail.findViewById(R.id.iv_report).performClick();
        DialogFragment report = dialog(detail, "reportDialogFragment");
        // Tapping a reason sends the report at once; the toast confirms the server took it.
        tapRow(report.requireView().findViewById(R.id.recyclerView), "人身攻击");
        awaitToast("投诉成功");
        // After a successful report, the reasons dialog closes itself.
        Backend.await(() -> !report.isAdded());

        // a second report by the same user is refused, and the reasons stay open
        detail.findViewById(R.id.iv_report).performClick();
        // As with replies, a different dialog instance under the same tag must appear before the
        // second report.
        Backend.await(() -> detail.getSupportFragmentManager().findFragmentByTag("reportDialogFragment") != report);
        DialogFragment again = dialog(detail, "reportDialogFragment");
        tapRow(again.requireView().findViewById(R.id.recyclerView), "其他");
        awaitToast("您已经举报过该红包");
        // A refused report leaves the reasons dialog open.
        assertTrue(again.isAdded());
    }

    @Test
    public void grabbersAreListed() throws Exception {
        Backend.logIn("13700000181");
        Backend.SERVER.deposit("13700000181", "10");
        RedPacketDetailActivity detail = detailAs("13700000182", send(true, "看谁抢了", "3", null, null, null));
        TextView ok = detail.findViewById(R.id.bt_ok);
        // The grab button is only enabled once the screen allows grabbing, so the click waits for
        // that.
        Backend.await(ok::isEnabled);
        ok.performClick();
        dialog(detail, "robPacketFragment");
        // The grabbed amount is read from the rob dialog's arguments under collectMoney; the
        // grabbers list is checked against it below.
        String money = detail.getSupportFragmentManager().findFragmentByTag("robPacketFragment").getArguments().getString("collectMoney");

        // The header row opens the list of grabbers.
        header(detail).findViewById(R.id.rl_header).performClick();
        RedPacketDrawListActivity grabbers = open(RedPacketDrawListActivity.class, started(detail));
        RecyclerView list = grabbers.findViewById(R.id.recyclerView);
        assertTrue(texts(awaitRow(list, "用户0182")).contains(money));

        // opened without a status, the packet is a normal one: no blocked notice
        RedPacketDetailActivity plain = showDetail(new Intent(app(), RedPacketDetailActivity.class).putExtra("packetId", detail.getPacketId()));
        // Opened with no packetStatus extra, the screen shows the grab button and hides the empty
        // notice.
        assertEquals(View.VISIBLE, plain.findViewById(R.id.bt_ok).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void navigationOffersOnlyInstalledMapApps() throws Exception {
        Backend.logIn("13700000191");
        Backend.SERVER.deposit("13700000191", "10");
        PoiInfo place = new PoiInfo();
        place.name = "国家博物馆";
        place.address = "北京市东城区东长安街16号";
        // The packet's place; the route handed to Gaode must carry these as dlat and dlon.
        place.location = new LatLng(39.9051, 116.4012);
        RedPacketDetailActivity detail = showDetail(send(true, "博物馆门口的红包", "3", place, null, null));

        header(detail).findViewById(R.id.rl_address).performClick();
        NavigationActivity navigation = open(NavigationActivity.class, started(detail));
        assertEquals("北京市东城区东长安街16号", ((TextView) navigation.findViewById(R.id.tv_address)).getText().toString());

        // no map app: only a notice
        navigation.findViewById(R.id.iv_navigation).performClick();
        // With no map package installed, the app shows only a notice dialog.
        DialogFragment notice = dialog(navigation, "myDialogFragment");
        assertTrue(texts(notice.requireView()).contains("暂未安装地图、无法导航"));
        // The notice is dismissed so the next click can open the chooser.
        notice.dismiss();

        // with Gaode installed the chooser lists it, and choosing it hands the route to Gaode
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Installing a PackageInfo with the map's package name on the shadow package manager is
        // what the app checks for.
        shadowOf(app().getPackageManager()).installPackage(gaode);
        navigation.findViewById(R.id.iv_navigation).performClick();
        // The map chooser is shown under the reportDialogFragment tag.
        DialogFragment chooser = dialog(navigation, "reportDialogFragment");
        RecyclerView maps = chooser.requireView().findViewById(R.id.recyclerView);
        tapRow(maps, "高德地图");
        // The list holds one row, so only installed map apps are offered.
        assertEquals(1, maps.getAdapter().getItemCount());
        Intent route = started(navigation);
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?"));
        assertTrue(route.getDataString(), route.getDataString().contains("dlat=39.9051&dlon=116.4012"));
    }

    @Test
    public void shareWithoutWeChatOrQqAndTheShareCount() throws Exception {
        Backend.logIn("13700000201");
        Backend.SERVER.deposit("13700000201", "10");
        Intent sent = send(true, "分享出去的红包", "3", null, null, null);
        RedPacketDetailActivity detail = detailAs("13700000202", sent);
        // The share count starts at "分享0" for a new packet.
        assertEquals("分享0", ((TextView) header(detail).findViewById(R.id.tv_share)).getText().toString());

        // WeChat is not installed here: the app says so and closes the sheet
        header(detail).findViewById(R.id.rl_share).performClick();
        DialogFragment share = dialog(detail, "shareFragment");
        share.requireView().findViewById(R.id.rl_share_wx).performClick();
        // The toast is read at once: the missing-client check happens on the click.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> !share.isAdded());

        // QQ reports it could not share: the message shows and the sheet stays
        header(detail).findViewById(R.id.rl_share).performClick();
        // A fresh share sheet, not the one that closed, must be under the tag before QQ is tried.
        Backend.await(() -> detail.getSupportFragmentManager().findFragmentByTag("shareFragment") != share);
        DialogFragment qq = dialog(detail, "shareFragment");
        qq.requireView().findViewById(R.id.rl_share_qq).performClick();
        // The QQ failure comes back later, so its toast is awaited; the sheet then stays open.
        awaitToast("QQ不可用");
        assertTrue(qq.isAdded());

        // a share QQ completes comes back as its activity result and counts on the packet
        shadowOf(detail).callOnActivityResult(10103, Activity.RESULT_OK, new Intent());
        // After the delivered result, the app shows the success toast and reports the share to the
        // server.
        awaitToast("分享成功");
        settle();
        // Reopening with the same intent reloads the packet from the server, so "分享1" shows the
        // share was recorded, not just drawn locally.
        RedPacketDetailActivity reopened = showDetail(detail.getIntent());
        assertEquals("分享1", ((TextView) header(reopened).findViewById(R.id.tv_share)).getText().toString());
    }

    @Test
    public void qrPosterScansToThePacketsShareLinkAndIsShared() throws Exception {
        Backend.logIn("13700000211");
        Backend.SERVER.deposit("13700000211", "10");
        // Viewed by its sender, so agentId in the link below is the sender's own id.
        RedPacketDetailActivity detail = showDetail(send(true, "二维码红包", "3", null, null, null));

        header(detail).findViewById(R.id.rl_code).performClick();
        Intent intent = started(detail);
        CreateCodeActivity poster = open(CreateCodeActivity.class, intent);
        String link = intent.getStringExtra("shareUrl");
        // The share link must name the packet and the logged-in user's id as agent.
        assertTrue(link, link.contains("packetId=" + detail.getPacketId() + "&agentId=" + InfoUtils.getID()));
        // Decoding the first poster's QR bitmap must give back exactly the link passed in the
        // intent.
        assertEquals(link, QCodeUtilsTest.scan(((BitmapDrawable) ((ImageView) poster.findViewById(R.id.iv_code_one)).getDrawable()).getBitmap()));

        // "next" shows the second poster; sharing saves it and opens the share sheet with the picture
        poster.findViewById(R.id.bt_next).performClick();
        // "next" makes the second poster's content visible.
        assertEquals(View.VISIBLE, poster.findViewById(R.id.rl_content_two).getVisibility());
        poster.findViewById(R.id.iv_share).performClick();
        DialogFragment share = dialog(poster, "shareFragment");
        assertEquals("1", share.getArguments().getString("type"));
        // The image path points to a file already written, with a non-zero length.
        assertTrue(new File(share.getArguments().getString("imagePath")).length() > 0);

        // saving it says so, and the saving thread ends; a second save says it was saved already
        poster.findViewById(R.id.bt_save).performClick();
        awaitToast("图片保存成功");
        // Waits until no live thread has a QCodeUtils frame on its stack, which shows the saving
        // thread has ended and will not outlive the test.
        Backend.await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(QCodeUtils.class.getName())));
        poster.findViewById(R.id.bt_save).performClick();
        // The second save is refused with a message that it was saved already.
        awaitToast("图片已经保存过了");
    }

    // ---- transmit packets ----

    /** A transmit packet of yuan 1 with a shop link, opened by viewer as the square opens it. */
    static TransmitRedPacketDetailActivity transmitAs(String sender, String viewer, String title) throws Exception {
        Backend.logIn(sender);
        Backend.SERVER.deposit(sender, "10");
        // A transmit packet of 1 yuan with a link titled 进店看看, sent after a deposit of 10.
        String id = packetId(send(false, title, "1", null, "进店看看", "https://shop.example/store/7"));
        switchTo(viewer);
        TransmitRedPacketDetailActivity detail = open(TransmitRedPacketDetailActivity.class,
                new Intent(app(), TransmitRedPacketDetailActivity.class).putExtra("packetId", id).putExtra("packetStatus", "0"));
        // Waits until the loaded title shows, which means the packet's details arrived.
        Backend.await(() -> title.equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));
        return detail;
    }

    @Test
    public void transmitPacketShowsItsLinkAndLeadsToForwarding() throws Exception {
        TransmitRedPacketDetailActivity detail = transmitAs("13700000221", "13700000222", "转发赚佣金");
        // The content is the title plus "，快来", as send typed it.
        assertEquals("转发赚佣金，快来", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        TextView open = detail.findViewById(R.id.bt_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals("进店看看", open.getText().toString());
        open.performClick();
        Intent browser = started(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link button opens a plain ACTION_VIEW intent for the shop link.
        assertEquals("https://shop.example/store/7", browser.getDataString());

        detail.findViewById(R.id.iv_transmit).performClick();
        Intent forward = started(detail);
        assertEquals(TransmitDetailActivity.class.getName(), forward.getComponent().getClassName());
        // The forwarding screen gets the whole packet as the serializable redPacket extra.
        assertEquals("转发赚佣金", ((RedPacket) forward.getSerializableExtra("redPacket")).packetTitle);
    }

    /** The answer WeChat sends to the app's WXEntryActivity after a share (WeChat itself is not here). */
    static Intent weChatShareAnswer(int errCode) {
        Bundle extras = new Bundle();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // The response writes its own fields into the extras; the message fields added below
        // complete the bundle that WXEntryActivity receives.
        resp.toBundle(extras);
        // The message content names the app's own WeChat app id.
        String content = "weixin://sendresp?appid=" + WXUtils.APP_ID;
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", 1);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
        // The command type comes from the response object itself, so it matches a share answer.
        extras.putInt("_wxapi_command_type", resp.getType());
        return new Intent(app(), WXEntryActivity.class).putExtras(extras);
    }

    /** A WeChat friend opens the link the share sheet sends (its packetId and agentId), WeChat's authorisation code added. */
    static void friendOpensLink(DialogFragment sheet, String code) throws Exception {
        // The link is built from the sheet's packetId and agentId arguments plus the friend's
        // code, and is fetched straight from the server over HTTP, not through the app.
        URL link = new URL("http://127.0.0.1:" + Backend.SERVER.port() + "/xl-interface/home/login/wechatpnwithinfo?packetId="
                + sheet.getArguments().getString("packetId") + "&agentId=" + sheet.getArguments().getString("agentId") + "&code=" + code);
        try (InputStream page = link.openStream()) {
            // The page is read to the end so the request is complete before the next friend opens
            // it.
            page.readAllBytes();
        }
    }

    @Test
    public void forwardingNeedsWeChatAndEachShareIsRecorded() throws Exception {
        TransmitRedPacketDetailActivity detail = transmitAs("13700000231", "13700000232", "转发记录");
        detail.findViewById(R.id.iv_transmit).performClick();
        Intent intent = started(detail);
        TransmitDetailActivity forward = open(TransmitDetailActivity.class, intent);
        TextView describe = forward.findViewById(R.id.tv_describe);
        // Waits for the rate text, which is filled from a network answer.
        Backend.await(() -> "获得佣金=0.1x有效浏览人数".equals(describe.getText().toString()));

        forward.findViewById(R.id.bt_transmit).performClick();
        DialogFragment sheet = dialog(forward, "shareTransmitRedPacketFragment");
        // The sheet writes the rate as 0.10 with two decimals, while the screen above shows 0.1.
        assertEquals("您将获得佣金（佣金=0.10x有效浏览人数）。", ((TextView) sheet.requireView().findViewById(R.id.tv_3)).getText().toString());
        sheet.requireView().findViewById(R.id.rl_share_wx).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat's answer to a completed share counts it: the packet's share records list the sharer
        Robolectric.buildActivity(WXEntryActivity.class, weChatShareAnswer(BaseResp.ErrCode.ERR_OK)).setup();
        // Opening WXEntryActivity with a success answer must end in the share success toast.
        awaitToast("分享成功");
        settle();
        // two WeChat friends open the shared link, one of them twice
        for (String friend : new String[]{"wx-friend-1", "wx-friend-2", "wx-friend-1"}) {
            // The same friend code is used twice, to check that a repeat visit is not counted
            // again.
            friendOpensLink(sheet, friend);
        }
        // The records are reopened from the same intent so that they load after the share and the
        // visits.
        TransmitDetailActivity records = open(TransmitDetailActivity.class, intent);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        View row = awaitRow(list, "用户0232");
        assertTrue(texts(row).contains("0.10元"));
        // Three opens by two distinct friends must show as 2 viewers.
        assertEquals("被2位微信好友浏览", text(row, R.id.tv_content));
    }

    // ---- banner packets ----

    @Test
    public void bannerPacketCanBeGrabbedAndOpensItsLink() throws Exception {
        Backend.logIn("13700000241");
        Backend.SERVER.deposit("13700000241", "10");
        // Two packets for 2 yuan in total, so any single grab is above 0 and at most 2.
        String id = bannerPacket("新店开业红包", "https://shop.example/opening", 2);

        switchTo("13700000242");
        RedPacketBannerActivity banner = open(RedPacketBannerActivity.class,
                new Intent(app(), RedPacketBannerActivity.class).putExtra("packetId", id).putExtra("packetStatus", "0"));
        TextView ok = banner.findViewById(R.id.bt_ok);
        Backend.await(ok::isEnabled);
        ok.performClick();
        DialogFragment rob = dialog(banner, "robPacketFragment");
        double money = Double.parseDouble(rob.getArguments().getString("collectMoney"));
        assertTrue(money > 0 && money <= 2);
        // After a grab, the button reads 已领取.
        assertEquals("已领取", ok.getText().toString());

        banner.findViewById(R.id.iv_click).performClick();
        // The banner image opens the packet's link.
        assertEquals("https://shop.example/opening", started(banner).getDataString());
    }

    // ---- my packets ----

    @Test
    public void sentAndReceivedPacketsAreListed() throws Exception {
        Backend.logIn("13700000281");
        Backend.SERVER.deposit("13700000281", "10");
        Intent sent = send(true, "我发的红包", "3", null, null, null);
        String id = packetId(sent);
        RedPacketDetailActivity detail = detailAs("13700000282", sent);
        TextView ok = detail.findViewById(R.id.bt_ok);
        Backend.await(ok::isEnabled);
        ok.performClick();
        // Waiting for the rob dialog ensures the grab was answered before the lists are checked.
        dialog(detail, "robPacketFragment");

        // the grabber: nothing sent, the packet among those received
        RedPacketListActivity mine = Robolectric.buildActivity(RedPacketListActivity.class).setup().get();
        View sentTab = fragment(mine, MySendRedPacketFragment.class).requireView();
        // The viewer sent nothing, so the sent tab is expected to show its empty view with the
        // empty message.
        Backend.await(() -> sentTab.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertTrue(texts(sentTab).contains("目前还没有发过红包哦~"));
        // The grabbed packet must be in the received tab and open by its id.
        tapRow(fragment(mine, MyReceiveRedPacketFragment.class).requireView().findViewById(R.id.recyclerView), "我发的红包");
        Intent open = started(mine);
        assertEquals(RedPacketDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("packetId"));

        // the sender: the packet among those sent, one of three grabbed
        switchTo("13700000281");
        RedPacketListActivity sender = Robolectric.buildActivity(RedPacketListActivity.class).setup().get();
        RecyclerView list = fragment(sender, MySendRedPacketFragment.class).requireView().findViewById(R.id.recyclerView);
        View row = awaitRow(list, "我发的红包");
        // "1/3": one of the three packets send creates has been grabbed.
        assertTrue(texts(row).contains("1/3"));
        row.performClick();
        assertEquals(id, started(sender).getStringExtra("packetId"));
    }

    // ---- the photo viewer ----

    @Test
    public void photoViewerPagesThroughAPacketsPhotos() throws Exception {
        Backend.logIn("13700000651");
        Backend.SERVER.deposit("13700000651", "10");
        RedPacketDetailActivity detail = showDetail(send(true, "带两张照片的红包", "3", null, null, null));
        ViewGroup grid = header(detail).findViewById(R.id.nineGridImageView);
        // Tapping the second photo (index 1) opens the viewer on it, so its title reads 2/2.
        grid.getChildAt(1).performClick();

        PhotoViewActivity viewer = open(PhotoViewActivity.class, started(detail));
        TextView title = viewer.findViewById(R.id.top_view_title);
        assertEquals("2/2", title.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.photo_view_vp);
        pager.setCurrentItem(0);
        // idle lets the page change reach the title before it is read.
        idle();
        assertEquals("1/2", title.getText().toString());
    }
}
