/*
 * Covers the start screen's device registration and routing, the phone and code login flow against
 * the test server, and the three pages of the home screen. The start screen sends a first run to
 * login and a stored user to home. Login sends a code, counts down on the send button, and stores
 * a 32-character user id once the code is accepted.
 */
package net.dorverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import net.dorverio.app.jni.YueWenLib;
import net.dorverio.app.ui.HomeActivity;
import net.dorverio.app.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * First start, the login screen, the home pages.
 */
public class StartAndLoginTest extends AppTest {

    @Test
    public void firstStartRegistersTheDeviceAndOpensLogin() throws Exception {
        // A first start stores a 32-character DriveID in the preferences, then starts login and
        // finishes.
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        waitForStarted(LoginActivity.class);
        assertEquals(32, AppConfig.getPrefs().get("DriveID").length());
        assertTrue(start.isFinishing());
    }

    @Test
    public void startWithAStoredUserOpensHome() throws Exception {
        signIn();
        // With both a user id and a drive id stored, the start screen goes straight to home.
        AppConfig.setDriveId("0123456789abcdef0123456789abcdef");
        Robolectric.buildActivity(AppStart.class).setup();
        waitForStarted(HomeActivity.class);
    }

    @Test
    public void serverErrorShowsTheTipAndFinishes() throws Exception {
        // No server, then a server that answers with an error text instead of a drive id.
        for (String address : new String[]{"127.0.0.1:1", "127.0.0.1:" + server.port() + "/none"}) {
            System.setProperty("dorverio.server", address);
            ShadowToast.reset();
            AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
            TextView tip = start.findViewById(R.id.appstart_tip);
            // Both failures show the same error text in the tip and as a toast, finish the start
            // screen and leave the drive id "".
            String error = RuntimeEnvironment.getApplication().getString(R.string.tip_first_init_error);
            waitFor("the tip", () -> error.equals(tip.getText().toString()));
            waitFor("the toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(start.isFinishing());
            assertEquals("", AppConfig.getDriveId());
        }
    }

    @Test
    public void registerThenLogInWithTheTextedCode() throws Exception {
        String phone = "13712345678";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_btn_send).performClick();
        waitFor("the code", () -> server.lastCode(phone) != null);
        waitFor("the toast", () -> "验证短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Right after a code is sent, the send button shows the countdown starting at 59.
        assertEquals("59", ((TextView) login.findViewById(R.id.login_btn_send)).getText().toString());
        ((EditText) login.findViewById(R.id.login_vcode)).setText(server.lastCode(phone));
        login.findViewById(R.id.login_btn_login).performClick();
        waitForStarted(HomeActivity.class);
        String registered = AppConfig.getUserId();
        assertEquals(32, registered.length());

        AppConfig.setUserId("");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking login_tips before logging in again with the same phone gets a new code; the
        // stored user id matches the first login's, so no second user is created.
        again.findViewById(R.id.login_tips).performClick();
        ((EditText) again.findViewById(R.id.login_phone)).setText(phone);
        String first = server.lastCode(phone);
        again.findViewById(R.id.login_btn_send).performClick();
        waitFor("a new code", () -> server.lastCode(phone) != null && !server.lastCode(phone).equals(first));
        ((EditText) again.findViewById(R.id.login_vcode)).setText(server.lastCode(phone));
        again.findViewById(R.id.login_btn_login).performClick();
        waitForStarted(HomeActivity.class);
        assertEquals(registered, AppConfig.getUserId());
    }

    @Test
    public void loginFieldChecksSendNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("1371234567");
        login.findViewById(R.id.login_btn_send).performClick();
        ((EditText) login.findViewById(R.id.login_vcode)).setText("1234");
        login.findViewById(R.id.login_btn_login).performClick();
        // The sleep and the main looper idle give any background request time to land before the
        // checks.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(server.lastCode("1371234567"));
        assertFalse(((TextView) login.findViewById(R.id.login_btn_send)).getText().toString().matches("\\d+"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", AppConfig.getUserId());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String phone = "13712340000";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_btn_send).performClick();
        waitFor("the code", () -> server.lastCode(phone) != null);
        // Picks a code sure to differ from the one sent.
        String wrong = server.lastCode(phone).equals("00000") ? "11111" : "00000";
        ((EditText) login.findViewById(R.id.login_vcode)).setText(wrong);
        login.findViewById(R.id.login_btn_login).performClick();
        String label = login.getString(R.string.login_btn_reg);
        TextView button = login.findViewById(R.id.login_btn_login);
        // After a refused code the login button shows its label text again, a toast appears, and
        // no user id is stored.
        waitFor("the error", () -> label.equals(button.getText().toString()));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.getUserId());
    }

    @Test
    public void homeShowsItsThreePages() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_pager);
        // Each of the three pages builds a view once it becomes the current page and the main
        // looper runs.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("书架", pager.getAdapter().getPageTitle(0));
        assertEquals("杂志", pager.getAdapter().getPageTitle(1));
        assertEquals("我的", pager.getAdapter().getPageTitle(2));
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNotNull(((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView());
        }
    }
}
