package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixrovik.mimibao.ui.LoginActivity;
import ixrovik.mimibao.utils.InfoUtils;
import stubserver.StubServer;

/** J6: log in by phone and SMS code, through LoginActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        StubServer server = Backend.SERVER;
        String phone = "13800138000";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);

        login.findViewById(R.id.tv_verification).performClick();
        Backend.await(() -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_verification)).setText(server.smsCode(phone));
        login.findViewById(R.id.bt_login).performClick();

        Backend.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(InfoUtils.isLogin());
        assertEquals(phone, InfoUtils.getUserPhone());
        assertNotNull(InfoUtils.getToken());
    }
}
