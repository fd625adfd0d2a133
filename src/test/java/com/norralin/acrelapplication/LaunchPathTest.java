/*
 * Drives the app from its first launch to the main screen on a simulated phone, checking each step
 * through toasts, on-screen text and values kept in shared preferences. Each test starts at the
 * consent dialog. waitSeconds(3) gives the delayed move to the next screen time to happen before
 * the top activity is checked. Later tests build on the base class's consentAndAddress and
 * loggedIn helpers, so they depend on the screens coming in this order. The last test starts a
 * second local HTTP server with no handlers, so that the app's check against it fails.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launch-to-main-screen path: consent, server address, password login, main screen. */
public class LaunchPathTest extends AppTest {

    @Test
    public void consentCancelClosesWithToastAgreeStoresAndGoesOn() {
        // A first launch shows the consent dialog, found here by its positive button's id.
        phone.launch();
        assertNotNull(phone.find("btn_selectPositive"));
        // The expected text is read before the negative tap, because afterwards no activity is
        // left on top to read the string from.
        String pleaseAgree = phone.top().getString(R.string.please_agree);
        phone.tap("btn_selectNegative");
        // Refusing consent closes the screen and leaves "permission" unset, so the next launch
        // asks again.
        assertNull(phone.top());
        assertEquals(pleaseAgree, ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesUtils.getParam(phone.app(), "permission", ""));

        phone.launch();
        phone.tap("btn_selectPositive");
        // After agreeing, the address screen appears only after a delay, which three simulated
        // seconds cover.
        phone.waitSeconds(3);
        assertEquals("yes", SharedPreferencesUtils.getParam(phone.app(), "permission", ""));
        top(IpAddressActivity.class);
    }

    @Test
    public void addressChecksThenLoginScreenOfTheServersLoginType() {
        phone.launch();
        phone.tap("btn_selectPositive");
        phone.waitSeconds(3);
        phone.type("ipaddress_edit", server.baseAddress());
        // Saving is refused with a toast until the agreement box is ticked, even for a valid
        // address.
        phone.tap("save_btn");
        assertEquals(phone.app().getString(R.string.please_first_agree), ShadowToast.getTextOfLatestToast());
        phone.tap("agree_checkbox");
        phone.type("ipaddress_edit", "");
        // An empty address shows the incomplete tip and a malformed one the no-match tip, both as
        // screen text rather than toasts.
        phone.tap("save_btn");
        assertTrue(phone.screen().contains(phone.app().getString(R.string.incomplete_tip)));
        phone.type("ipaddress_edit", "not an address!");
        phone.tap("save_btn");
        assertTrue(phone.screen().contains(phone.app().getString(R.string.nomatch_tip)));
        // The "/sms" suffix is stored in BaseIpAddress as typed and leads to the SMS-code login
        // screen instead of the password one.
        phone.type("ipaddress_edit", server.baseAddress() + "/sms");
        phone.tap("save_btn");
        top(LoginPhoneActivity.class);
        assertEquals(server.baseAddress() + "/sms", SharedPreferencesUtils.getParam(phone.app(), "BaseIpAddress", ""));
    }

    @Test
    public void passwordLoginChecksWrongPasswordThenStoresSession() {
        consentAndAddress("");
        top(LoginNewActivity.class);
        // Login with both fields empty shows the incomplete tip.
        phone.tap("login_button");
        assertTrue(phone.screen().contains(phone.app().getString(R.string.incomplete_tip)));
        phone.type("user_name", "admin");
        phone.type("user_pass", "wrong");
        // A wrong password keeps the login screen and stores no token.
        phone.tap("login_button");
        top(LoginNewActivity.class);
        assertEquals("", SharedPreferencesUtils.getParam(phone.app(), "accessToken", ""));
        phone.type("user_pass", "Admin@123");
        phone.tap("login_button");
        // The right password stores a non-empty token and the user id "1" from the server.
        assertTrue(!((String) SharedPreferencesUtils.getParam(phone.app(), "accessToken", "")).isEmpty());
        assertEquals("1", SharedPreferencesUtils.getParam(phone.app(), "userId", ""));
    }

    @Test
    public void mainScreenTabsFromServerMenuAndSecondLaunchGoesStraightThere() {
        MainActivity main = loggedIn();
        String screen = phone.screen();
        // The whole screen dump is the failure message, so a missing tab bar shows what was there
        // instead.
        assertTrue(screen, screen.contains("tabs QMUITabSegment"));
        // Tab titles appear quoted in the dump.
        assertTrue(screen.contains("\"首页\"") && screen.contains("\"我的\""));
        assertTrue(((String) SharedPreferencesUtils.getParam(main, "rootMenu", "")).contains("homePage"));

        main.finish();
        phone.settle();
        // With consent and a session stored, a fresh launch goes straight to the main screen once
        // the launch delay has passed.
        phone.launch();
        phone.waitSeconds(3);
        top(MainActivity.class);
    }

    @Test
    public void switchingToAServerWhoseCheckFailsDropsTheLastServersFileServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back on the next line.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.start();
        String otherAddress = "http://127.0.0.1:" + other.getAddress().getPort();
        try {
            consentAndAddress("");
            assertEquals(server.baseAddress(), SharedPreferencesUtils.getParam(phone.app(), "ipAddress", ""));
            // connect_img on the login screen opens the address screen again.
            phone.tap("connect_img");
            phone.type("ipaddress_edit", otherAddress);
            phone.tap("save_btn");
            top(LoginNewActivity.class);
            // The new address replaces the first server's in ipAddress even though the check
            // against it failed.
            assertEquals(otherAddress, SharedPreferencesUtils.getParam(phone.app(), "ipAddress", ""));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            other.stop(0);
        }
    }
}
