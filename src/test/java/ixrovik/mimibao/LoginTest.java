/*
 * Drives the phone login and the session rules on Robolectric's main looper, against the local
 * server held in Backend.SERVER. Each test acts on real screens: it taps views, waits through
 * Backend.await while network answers are posted, and then checks the screens started or
 * finishing, the latest toast, and what InfoUtils stored. The successful login always goes through
 * Backend.logIn, which reads the SMS code the server recorded for the phone. Tests that need a
 * logged-in user log in first and then work as that user.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.ui.LoginActivity;
import ixrovik.mimibao.ui.MyWalletActivity;
import ixrovik.mimibao.ui.WXLoginActivity;
import ixrovik.mimibao.utils.InfoUtils;

/** Logging in by phone and SMS code, through LoginActivity against the backend stand-in; and the session rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneAndSmsCodeLogInAndCloseTheLoginScreens() throws Exception {
        // Reading the port forces Backend's static initialiser to run first, which starts the
        // server and sets mimibao.host.url before WXLoginActivity or any later screen reads the
        // host.
        Backend.SERVER.port();
        Activity wxLogin = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        wxLogin.findViewById(R.id.ll_phone).performClick();
        // The phone screen is opened from the intent WXLoginActivity started, so that the later
        // check that wxLogin is finishing shows a login closes the whole chain of login screens.
        LoginActivity early = Screens.open(LoginActivity.class, shadowOf(wxLogin).getNextStartedActivity());
        // 登录 before asking for a code: the screen stores a new key that only a login request would bring the server
        Screens.type(early, R.id.et_phone, "13800138000");
        // The phone is typed but no code was requested, so the screen refuses with the empty-code
        // toast before any login request is answered.
        early.findViewById(R.id.bt_login).performClick();
        Screens.awaitToast("验证码不能为空");

        // Backend.logIn returns only after this phone is saved as the user, so the InfoUtils
        // checks below read the finished login.
        LoginActivity login = Backend.logIn("13800138000");

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wxLogin.isFinishing());
        assertTrue(InfoUtils.isLogin());
        assertEquals("13800138000", InfoUtils.getUserPhone());
        assertFalse(InfoUtils.getToken().isEmpty());
    }

    @Test
    public void badPhoneNumbersGetNoCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_verification).performClick();
        // The toast is read right after the click with no wait, because both phone refusals happen
        // on the click itself, before any request.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_phone)).setText("2380013800");
        login.findViewById(R.id.tv_verification).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The server holds no code for the malformed number, which shows the refusal came before
        // any SMS request was sent.
        assertNull(Backend.SERVER.smsCode("2380013800"));
    }

    @Test
    public void aRejectedSessionSendsTheUserBackToLogin() throws Exception {
        Backend.logIn("13700137000");
        // The saved session is overwritten with a token the server never issued, so the wallet
        // screen's first request is answered as a rejected session.
        InfoUtils.saveToken("no longer valid");

        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();

        // The rejection arrives as a network answer on the main looper, so the test waits for the
        // wallet to finish instead of checking at once.
        Backend.await(wallet::isFinishing);
        assertEquals(WXLoginActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertFalse(InfoUtils.isLogin());
    }
}
