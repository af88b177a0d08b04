/*
 * Checks the app's start-up routing under Robolectric by moving the main looper's clock forward by
 * set amounts. The launcher activity hands off to the banner after three seconds, the banner
 * routes by the stored first-run and login flags, and the guide's last page sets the first-run
 * flag and opens login. Permissions are granted before each test so the banner does not stop to
 * ask for them.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ixrovik.mimibao.ui.BannerActivity;
import ixrovik.mimibao.ui.WXLoginActivity;
import ixrovik.mimibao.utils.InfoUtils;

/** The launcher splash, then the splash-ad screen that routes to the guide, the login or the main page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void userAllowsThePermissionsTheBannerAsksFor() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String started(Activity from) {
        // getNextStartedActivity consumes the intent, so each launch is reported once; null means
        // nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Takes an int, so a call with an int literal picks this static method over Object.wait(long);
     * the main looper's clock moves forward by that many milliseconds.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherSplashOpensTheBannerAfterThreeSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Nothing starts at 2900 ms and the banner starts after 100 ms more, placing the hand-off
        // after 2900 ms and by 3000 ms.
        wait(2900);
        assertNull(started(splash));
        wait(100);
        assertEquals(BannerActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    private String bannerLeadsTo() {
        // A fresh banner on each call, so its route reflects the flags as they stand at that
        // moment.
        ActivityController<BannerActivity> banner = Robolectric.buildActivity(BannerActivity.class).setup();
        // no splash ad here: the banner waits out its two seconds, then routes
        wait(2500);
        return started(banner.get());
    }

    @Test
    public void bannerSendsAFirstRunToTheGuideThenToLoginOrMain() {
        // The flags persist across the three calls within this test: saveDown after the first
        // route sends the next one to login, and saveLoginSuccess then sends it to main.
        assertEquals(GuideActivity.class.getName(), bannerLeadsTo());
        InfoUtils.saveDown();
        assertEquals(WXLoginActivity.class.getName(), bannerLeadsTo());
        InfoUtils.saveLoginSuccess();
        assertEquals(MainActivity.class.getName(), bannerLeadsTo());
    }

    @Test
    public void guideButtonOnTheLastPageOpensLoginAndIsNotShownAgain() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.guide_vp);
        View go = guide.findViewById(R.id.iv_gomain);
        assertEquals(View.GONE, go.getVisibility());

        // Jumps to the last index, count - 1; the go button is visible only there.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();

        assertEquals(WXLoginActivity.class.getName(), started(guide));
        assertTrue(InfoUtils.isDown());
        assertTrue(guide.isFinishing());
    }
}
