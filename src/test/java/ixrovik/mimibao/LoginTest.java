package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixrovik.mimibao.ui.LoginActivity;
import ixrovik.mimibao.utils.InfoUtils;

/** J6: log in by phone and SMS code, through LoginActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        LoginActivity login = Backend.logIn("13800138000");

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(InfoUtils.isLogin());
        assertEquals("13800138000", InfoUtils.getUserPhone());
        assertFalse(InfoUtils.getToken().isEmpty());
    }
}
