package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.core.PoiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixrovik.mimibao.ui.BannerDetailActivity;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.LocationActivity;
import ixrovik.mimibao.ui.RedPacketBannerActivity;
import ixrovik.mimibao.ui.RedPacketDetailActivity;
import ixrovik.mimibao.ui.SendRedPageActivity;
import ixrovik.mimibao.ui.TransmitRedPacketDetailActivity;

/** The home tab's map of nearby packets (J10), its ad markers and countdown (J30), and picking a packet's place on a map (J27). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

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
        Backend.await(() -> home.getMBaiduMap() != null && marker(home.getMBaiduMap(), red) != null
                && marker(home.getMBaiduMap(), transmit) != null && marker(home.getMBaiduMap(), banner) != null);
        BaiduMap map = home.getMBaiduMap();

        // a 1 km circle around where the device is
        Circle circle = null;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Circle) {
                circle = (Circle) overlay;
            }
        }
        assertNotNull(circle);
        assertEquals(39.908823, circle.getCenter().latitude, 1e-6);
        assertEquals(116.397470, circle.getCenter().longitude, 1e-6);
        assertEquals(1000, circle.getRadius());
        // the nearby transmit packet stays where it was sent from
        assertEquals(39.908823, marker(map, transmit).getPosition().latitude, 1e-6);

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

    @Test
    public void homeMapAdMarkersOpenTheAdAndTheCountdownRunsToTheNextReset() throws Exception {
        // the login screen starts the home screen, which main() opens
        Screens.started(Backend.logIn("13700000291"));
        MainActivity main = PacketJobsTest.main();
        HomeFragment home = PacketJobsTest.fragment(main, HomeFragment.class);
        Backend.await(() -> !Screens.text(home.getView(), R.id.tv_time).isEmpty());

        // the countdown to the ads' next reset is under a day
        String[] left = Screens.text(home.getView(), R.id.tv_time).split(":");
        assertEquals(3, left.length);
        assertTrue(Screens.text(home.getView(), R.id.tv_time), Integer.parseInt(left[0]) < 24);

        // ad markers carry no packet; each opens the ad screen, up to the first of the Pangle (source "3") ads
        BaiduMap map = home.getMBaiduMap();
        Intent open = null;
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
        assertNotNull("no ad marker", open);
        assertEquals("3", open.getStringExtra("advertisingSource"));
        BannerDetailActivity ad = Screens.open(BannerDetailActivity.class, open);
        // the ad SDK serves no ad here, so there is nothing to claim
        Screens.awaitToast("no ad: ads are not served here");
        assertEquals(View.GONE, ad.findViewById(R.id.bt_ok).getVisibility());
    }

    @Test
    public void placePickedOnTheMapComesBackToTheSendScreen() throws Exception {
        Backend.logIn("13700000271");
        PacketJobsTest.grantLocation();
        Intent start = new Intent(PacketJobsTest.app(), SendRedPageActivity.class).putExtra("isRedPacket", true)
                .putExtra("latitude", PacketJobsTest.LAT).putExtra("longtitude", PacketJobsTest.LNG);
        SendRedPageActivity send = Robolectric.buildActivity(SendRedPageActivity.class, start).setup().get();
        send.findViewById(R.id.rl_location).performClick();
        Intent pick = Screens.started(send);
        LocationActivity location = Screens.open(LocationActivity.class, pick);

        // the places around the device are listed; the user ticks one and confirms
        PacketJobsTest.tapRow(location.findViewById(R.id.recyclerView), "39.908823, 116.397470");
        location.findViewById(R.id.tv_ok).performClick();
        assertTrue(location.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        Intent result = shadowOf(location).getResultIntent();
        PoiInfo poi = result.getParcelableExtra("poiInfo");
        assertEquals(39.908823, poi.location.latitude, 1e-6);

        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("39.908823, 116.397470", ((TextView) send.findViewById(R.id.tv_location)).getText().toString());
    }
}
