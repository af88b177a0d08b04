/*
 * Checks the home tab's Baidu map and the screens its markers open, and one place picker. Each
 * test logs in through Backend, seeds the server with packets, deposits or commissions, and often
 * switches to a second user with Screens.switchTo. It then opens MainActivity through
 * PacketJobsTest.main and waits until the markers that come from network answers are on the map.
 * Markers are found by the extra-info bundle each one carries: packet markers by packetId, and
 * commission markers by recordId and type. A tap goes through performMarkerClick, and the intent
 * MainActivity then starts is read back with Screens.started.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.mvp.model.User;
import ixrovik.mimibao.ui.BannerDetailActivity;
import ixrovik.mimibao.ui.DivideMoneyActivity;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.LocationActivity;
import ixrovik.mimibao.ui.MyWalletActivity;
import ixrovik.mimibao.ui.RedPacketBannerActivity;
import ixrovik.mimibao.ui.RedPacketDetailActivity;
import ixrovik.mimibao.ui.SendRedPageActivity;
import ixrovik.mimibao.ui.TransmitRedPacketDetailActivity;
import ixrovik.mimibao.utils.InfoUtils;

/**
 * The home tab's map of nearby packets, its commission markers and claiming them, its ad markers and
 * countdown, and picking a packet's place on a map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Scans the overlays in map order and returns the first Marker whose extra info holds this
     * packetId. Markers without extra info, such as the ad markers, are skipped. The result is
     * null when nothing matches, so it also works as a presence test inside await conditions.
     */
    private static Marker marker(BaiduMap map, String packetId) {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null
                    && packetId.equals(((Marker) overlay).getExtraInfo().getString("packetId"))) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    /** Taps the packet's marker and returns the screen the home tab starts. */
    private static Intent tap(MainActivity main, BaiduMap map, String packetId) {
        // The home tab's marker listener handles the click; if the marker is absent, null is
        // passed through to performMarkerClick.
        map.performMarkerClick(marker(map, packetId));
        return Screens.started(main);
    }

    @Test
    public void homeMapShowsNearbyPacketsAndTheirMarkersOpenThem() throws Exception {
        Backend.logIn("13700000101");
        Backend.SERVER.deposit("13700000101", "20");
        String red = PacketJobsTest.packetId(PacketJobsTest.send(true, "地图上的红包", "3", null, null, null));
        String transmit = PacketJobsTest.packetId(PacketJobsTest.send(false, "地图上的转发包", "1", null, null, null));
        String banner = PacketJobsTest.bannerPacket("地图上的广告红包", "https://shop.example/map", 2);

        Screens.switchTo("13700000102");
        MainActivity main = PacketJobsTest.main();
        HomeFragment home = PacketJobsTest.fragment(main, HomeFragment.class);
        // Markers are added from network answers posted to the main looper, so the wait covers
        // both the map existing and all three packets being drawn.
        Backend.await(() -> home.getMBaiduMap() != null && marker(home.getMBaiduMap(), red) != null
                && marker(home.getMBaiduMap(), transmit) != null && marker(home.getMBaiduMap(), banner) != null);
        BaiduMap map = home.getMBaiduMap();

        // a 1 km circle around where the device is
        Circle circle = null;
        // Keeps the last Circle in overlay order; the assertions below expect exactly the device's
        // 1 km ring.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Circle) {
                circle = (Circle) overlay;
            }
        }
        assertNotNull(circle);
        // These are the same coordinates as PacketJobsTest.LAT and LNG, which main and send use
        // for the device and the sending place.
        assertEquals(39.908823, circle.getCenter().latitude, 1e-6);
        assertEquals(116.397470, circle.getCenter().longitude, 1e-6);
        assertEquals(1000, circle.getRadius());
        // the nearby transmit packet stays where it was sent from
        assertEquals(39.908823, marker(map, transmit).getPosition().latitude, 1e-6);
        // the re-centre button brings a panned map back to the device, at zoom 16
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(30, 120)).zoom(12).build()));
        // The map was first moved to 30, 120 at zoom 12, so matching the device's place at zoom 16
        // afterwards can only come from the button.
        main.findViewById(R.id.iv_again).performClick();
        assertEquals(39.908823, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(116.397470, map.getMapStatus().target.longitude, 1e-6);
        assertEquals(16f, map.getMapStatus().zoom, 0f);

        // Each packet kind opens its own detail screen, and all three pass the packetId extra the
        // marker carried.
        Intent open = tap(main, map, red);
        assertEquals(RedPacketDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(red, open.getStringExtra("packetId"));
        open = tap(main, map, transmit);
        assertEquals(TransmitRedPacketDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(transmit, open.getStringExtra("packetId"));
        open = tap(main, map, banner);
        assertEquals(RedPacketBannerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(banner, open.getStringExtra("packetId"));
    }

    /** The commission marker (goods mall "2", PDD "1", team "0") the home map drew, or null. */
    private static Marker commission(BaiduMap map, String type) {
        // Needs both a recordId and a matching type. Packet markers carry no recordId, so they
        // never match even if their type field were set.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null && ((Marker) overlay).getExtraInfo().getString("recordId") != null
                    && type.equals(((Marker) overlay).getExtraInfo().getString("type"))) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    /** Claims on the claim screen intent opens; returns the screen once its money dialog shows, or null once refused. */
    private static DivideMoneyActivity claim(Intent open) throws InterruptedException {
        // Clears old toasts first, so a refusal toast left by an earlier claim in the same test
        // cannot end the wait below at once.
        ShadowToast.reset();
        DivideMoneyActivity claim = Screens.open(DivideMoneyActivity.class, open);
        claim.findViewById(R.id.bt_ok).performClick();
        // The wait ends on either outcome: the money dialog fragment being added, or the refusal
        // toast. The return value then depends only on whether the fragment was added.
        Backend.await(() -> claim.getPullDownRedPacketFragment().isAdded() || "领取失败，请重新再试".equals(ShadowToast.getTextOfLatestToast()));
        return claim.getPullDownRedPacketFragment().isAdded() ? claim : null;
    }

    @Test
    public void commissionMarkersOnTheHomeMapAreClaimedIntoTheWallet() throws Exception {
        // a direct team member's paid VIP, a settled PDD order through the user's link and a goods mall commission
        Backend.logIn("13712012001");
        // The referrer is the first user's id under userAgentId; the bind is then sent while the
        // second user is logged in, so the second user becomes the first user's direct team
        // member.
        HashMap<String, String> referrer = new HashMap<>();
        referrer.put("userAgentId", InfoUtils.getID());
        Screens.switchTo("13712012002");
        AtomicReference<BaseModel<User>> bound = new AtomicReference<>();
        // The answer lands in bound through Screens.answer; the wait below goes on until it does.
        HttpMethods.Companion.getInstance().bindUser(referrer, new ProgressSubscriber<>(PacketJobsTest.app(), Screens.answer(bound), false));
        Backend.await(() -> bound.get() != null);
        Backend.SERVER.vip("13712012002", "2");
        Backend.SERVER.pddOrder("13712012001", "100001", "1");
        Backend.SERVER.goodsCommission("13712012001", "3.00");

        Screens.switchTo("13712012001");
        MainActivity main = PacketJobsTest.main();
        HomeFragment home = PacketJobsTest.fragment(main, HomeFragment.class);
        // All three commission types, "0", "1" and "2", must be drawn before the test reads them,
        // because each one comes from a separate server record.
        Backend.await(() -> home.getMBaiduMap() != null && commission(home.getMBaiduMap(), "0") != null
                && commission(home.getMBaiduMap(), "1") != null && commission(home.getMBaiduMap(), "2") != null);
        BaiduMap map = home.getMBaiduMap();
        // 10% of the member's 12.00 VIP; PDD's 20% of the 49.90 paid
        assertEquals("1.20", commission(map, "0").getExtraInfo().getString("cashbackMoney"));
        assertEquals("9.98", commission(map, "1").getExtraInfo().getString("cashbackMoney"));
        assertEquals("3.00", commission(map, "2").getExtraInfo().getString("cashbackMoney"));

        // The intent this tap starts is kept, because the same object is fed back later as the
        // request whose result the home tab receives.
        map.performMarkerClick(commission(map, "0"));
        Intent open = Screens.started(main);
        DivideMoneyActivity claim = claim(open);
        assertEquals("您有一个来自团队分成的红包", Screens.text(claim, R.id.tv_describe));
        View shown = claim.getPullDownRedPacketFragment().requireView();
        // The dialog shows the claimed amount with the 元 suffix, matching the marker's
        // cashbackMoney of 1.20.
        assertEquals("1.20元", Screens.text(shown, R.id.tv_money));
        shown.findViewById(R.id.iv_close).performClick();
        assertTrue(claim.isFinishing());

        // the map loads again without it; the wallet has it
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        // Returning RESULT_OK for the claim intent makes the home tab reload. The wait needs the
        // team marker gone while the other two are still there, so an empty, half-loaded map
        // cannot pass.
        Backend.await(() -> commission(map, "0") == null && commission(map, "1") != null && commission(map, "2") != null);
        PacketJobsTest.settle();
        // This is checked again after settle, so a reload answered late cannot put the claimed
        // marker back unnoticed.
        assertNull(commission(map, "0"));
        // The wallet is expected to show 1.20, the team commission only, because the PDD and goods
        // mall commissions were left unclaimed.
        MyWalletActivity wallet = Screens.wallet("1.20");
        assertEquals("+1.20元", Screens.text(Screens.awaitRow(wallet.findViewById(R.id.recyclerView), "团队分成"), R.id.tv_money));
    }

    @Test
    public void aCommissionIsClaimedOnceAndOnlyByItsOwner() throws Exception {
        Backend.logIn("13712012003");
        Backend.SERVER.goodsCommission("13712012003", "2.00");
        MainActivity main = PacketJobsTest.main();
        HomeFragment home = PacketJobsTest.fragment(main, HomeFragment.class);
        Backend.await(() -> home.getMBaiduMap() != null && commission(home.getMBaiduMap(), "2") != null);
        // The owner draws the marker and taps it, but does not claim yet; the started intent is
        // kept for claims by both users.
        home.getMBaiduMap().performMarkerClick(commission(home.getMBaiduMap(), "2"));
        Intent open = Screens.started(main);

        Screens.switchTo("13712012004");
        // Under another user the same claim intent is refused, so claim returns null on the
        // refusal toast.
        assertNull(claim(open));
        Screens.switchTo("13712012003");
        assertNotNull(claim(open));
        // the same marker's claim again, as a map not yet reloaded would open it
        assertNull(claim(open));
        // A wallet of 2.00 rather than 4.00 confirms that the repeated claim credited nothing.
        Screens.wallet("2.00");
    }

    @Test
    public void homeMapAdMarkersOpenTheAdAndTheCountdownRunsToTheNextReset() throws Exception {
        // the login screen starts the home screen, which main() opens
        Screens.started(Backend.logIn("13700000291"));
        // The intent logIn's screen started was consumed by Screens.started above, so main opens a
        // fresh MainActivity.
        MainActivity main = PacketJobsTest.main();
        HomeFragment home = PacketJobsTest.fragment(main, HomeFragment.class);
        // The countdown text is filled from a network answer, so the test waits until it is no
        // longer empty.
        Backend.await(() -> !Screens.text(home.getView(), R.id.tv_time).isEmpty());

        // the countdown to the ads' next reset is under a day
        String[] left = Screens.text(home.getView(), R.id.tv_time).split(":");
        // The text is split on colons into three fields, hours first, and hours below 24 means the
        // next reset is within a day.
        assertEquals(3, left.length);
        assertTrue(Screens.text(home.getView(), R.id.tv_time), Integer.parseInt(left[0]) < 24);

        // ad markers carry no packet; each opens the ad screen, up to the first of the Pangle (source "3") ads
        BaiduMap map = home.getMBaiduMap();
        Intent open = null;
        // Only markers without extra info are tapped. Once an opened intent has advertisingSource
        // "3", the rest are skipped. A tap that starts nothing leaves open unchanged, and every
        // tap that starts something must open BannerDetailActivity.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() == null
                    && (open == null || !"3".equals(open.getStringExtra("advertisingSource")))) {
                map.performMarkerClick((Marker) overlay);
                Intent next = Screens.started(main);
                if (next != null) {
                    assertEquals(BannerDetailActivity.class.getName(), next.getComponent().getClassName());
                    open = next;
                }
            }
        }
        // The message separates "no ad marker was opened at all" from the source check on the next
        // line.
        assertNotNull("no ad marker", open);
        assertEquals("3", open.getStringExtra("advertisingSource"));
        BannerDetailActivity ad = Screens.open(BannerDetailActivity.class, open);
        // the ad SDK serves no ad here, so there is nothing to claim
        Screens.awaitToast("no ad: ads are not served here");
        // With no ad served, the claim button stays hidden after the toast.
        assertEquals(View.GONE, ad.findViewById(R.id.bt_ok).getVisibility());
    }

    @Test
    public void placePickedOnTheMapComesBackToTheSendScreen() throws Exception {
        Backend.logIn("13700000271");
        // Location permissions and the GPS provider are set up first, so that the picker can list
        // places around the device.
        PacketJobsTest.grantLocation();
        Intent start = new Intent(PacketJobsTest.app(), SendRedPageActivity.class).putExtra("isRedPacket", true)
                .putExtra("latitude", PacketJobsTest.LAT).putExtra("longtitude", PacketJobsTest.LNG);
        SendRedPageActivity send = Robolectric.buildActivity(SendRedPageActivity.class, start).setup().get();
        send.findViewById(R.id.rl_location).performClick();
        // The intent started for picking is kept, so that receiveResult below delivers the place
        // as the answer to that same request.
        Intent pick = Screens.started(send);
        LocationActivity location = Screens.open(LocationActivity.class, pick);

        // the places around the device are listed; the user ticks one and confirms
        PacketJobsTest.tapRow(location.findViewById(R.id.recyclerView), "39.908823, 116.397470");
        // The confirm button returns the ticked place and finishes the picker.
        location.findViewById(R.id.tv_ok).performClick();
        assertTrue(location.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        Intent result = shadowOf(location).getResultIntent();
        // The chosen place comes back as a PoiInfo under poiInfo, the same key PacketJobsTest.send
        // feeds back when it fakes a picked place.
        PoiInfo poi = result.getParcelableExtra("poiInfo");
        assertEquals(39.908823, poi.location.latitude, 1e-6);

        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, result);
        // The send screen shows the picked place in the same text the list row showed.
        assertEquals("39.908823, 116.397470", ((TextView) send.findViewById(R.id.tv_location)).getText().toString());
    }
}
