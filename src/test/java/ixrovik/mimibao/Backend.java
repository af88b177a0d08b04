package ixrovik.mimibao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.security.Security;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ixrovik.mimibao.ui.LoginActivity;
import ixrovik.mimibao.utils.InfoUtils;

import stubserver.StubServer;

/**
 * The backend stand-in (stubs/server) on a free local port, shared by the tests of one JVM: the app's
 * mimibao.host.url setting points at it before any app class reads it.
 */
final class Backend {

    static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("mimibao.host.url", "http://127.0.0.1:" + SERVER.port() + "/xl-interface/");
        // Android ships the "BC" provider that RSAUtils.encryptByPublicKey asks for; the JVM does not
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private Backend() {
    }

    /** Logs in through LoginActivity with the SMS code the backend sent; returns the finished login screen. */
    static LoginActivity logIn(String phone) throws InterruptedException {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_verification).performClick();
        await(() -> SERVER.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_verification)).setText(SERVER.smsCode(phone));
        login.findViewById(R.id.bt_login).performClick();
        // waits for the user's details to be saved: a request left over from an earlier test, answered after its
        // user's session was cleared, can have the screens closed before the login answer arrives
        await(() -> login.isFinishing() && phone.equals(InfoUtils.getUserPhone()));
        // stops the 60 s SMS countdown, whose timer thread would otherwise outlive this test, and closes the
        // finished screen's window as the system would, so nothing redraws it during a later test
        login.fail();
        screen.pause().stop().destroy();
        return login;
    }

    /** Runs the main looper (network answers are posted to it) until the condition holds, for 20 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
