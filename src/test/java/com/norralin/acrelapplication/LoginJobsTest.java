/*
 * Tests visitor registration, SMS-code login and the single form that takes address, user and
 * password together, working each screen by view id or visible text and reading the results back
 * from shared preferences, toasts and the screen dump. SMS codes come from the server's record of
 * the last code sent to each number. Each test first types a code that is sure to differ from that
 * code, then the real one. logInAndOutShowsPassword runs a full login and logout, so that the
 * rebuilt login screen can be checked for what it fills in again.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.Base64Util;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2 visitor registration, J4 SMS-code login and J5 one-form login, against the server stand-in. */
public class LoginJobsTest extends AppTest {

    /**
     * Returns "" when the key is absent, so a missing key and an empty value compare alike; only
     * string-valued keys can be read this way.
     */
    private String sp(String key) {
        return (String) SharedPreferencesUtils.getParam(phone.app(), key, "");
    }

    private void assertShown(int stringId) {
        // The string is resolved from the top activity, and it doubles as the failure message.
        String text = phone.top().getString(stringId);
        assertTrue(text, phone.screen().contains(text));
    }

    @Test
    public void smsLoginChecksNumberSendsCodeRejectsWrongCodeThenLogsIn() {
        consentAndAddress("/sms");
        top(LoginPhoneActivity.class);
        phone.tap("buttonLogin");
        assertShown(R.string.incomplete_tip);

        // A five-digit number fails the phone-number check with a dialog; once the dialog is
        // closed the send button is still enabled, so no countdown has started.
        phone.type("user_name", "12345");
        phone.tap("buttonSendCode");
        assertTrue(phone.screen().contains("请输入正确手机号码"));
        phone.tap("确定");
        assertTrue(phone.find("buttonSendCode").isEnabled());

        String number = "13900000001";
        phone.type("user_name", number);
        phone.tap("buttonSendCode");
        // The server's record is the only source of the right code for this number.
        String code = server.lastSmsCode(number);
        assertNotNull(code);
        // "000000" serves as the wrong code unless it happens to be the real one, in which case
        // "111111" is used.
        phone.type("user_pass", code.equals("000000") ? "111111" : "000000");
        phone.tap("buttonLogin");
        top(LoginPhoneActivity.class);
        // The wrong code keeps the SMS screen, toasts the server's error text and stores no token.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertEquals("", sp("accessToken"));

        phone.type("user_pass", code);
        phone.tap("buttonLogin");
        phone.waitSeconds(3);
        top(MainActivity.class);
        assertFalse(sp("accessToken").isEmpty());
        assertEquals("1", sp("userId"));
        // After a successful login the server no longer holds a code for the number, so each code
        // works once.
        assertNull(server.lastSmsCode(number));
    }

    /** Logs in with the typed fields, then out again through the mine tab: ends on the login screen. */
    private String logInAndOutShowsPassword() {
        phone.tap("login_button");
        phone.waitSeconds(3);
        // The dialog that opens on the main screen is dismissed with its negative button before
        // the tab is tapped.
        phone.tap("btn_selectNegative");
        phone.tap("我的");
        phone.tap("logout");
        // Logout asks for confirmation, and the positive button confirms it.
        phone.tap("btn_selectPositive");
        return ((TextView) top(LoginNewActivity.class).findViewById(R.id.user_pass)).getText().toString();
    }

    @Test
    public void rememberedPasswordIsStoredEncryptedRefilledAndDroppedWhenUnchecked() {
        consentAndAddress("");
        phone.type("user_name", "admin");
        phone.type("user_pass", "Admin@123");
        // Ticking remember_pwd before the first login makes the password come back after logout.
        phone.tap("remember_pwd");
        assertEquals("Admin@123", logInAndOutShowsPassword());
        // Both stored values are joined so that one check covers them: neither may hold the
        // password as plain text or as its plain Base64 form.
        String stored = sp("userPass") + sp("addressList");
        assertFalse(sp("userPass").isEmpty());
        assertFalse(stored, stored.contains("Admin@123") || stored.contains(Base64Util.encode("Admin@123")));

        // A second tap unticks the box, and the next login leaves the field empty after logout.
        phone.tap("remember_pwd");
        assertEquals("", logInAndOutShowsPassword());
    }

    @Test
    public void oneFormLoginChecksFieldsAndAddressThenLogsIn() {
        phone.launch();
        phone.tap("btn_selectPositive");
        phone.waitSeconds(3);
        // LoginActivity is started by hand from whatever activity is on top.
        phone.top().startActivity(new Intent(phone.top(), LoginActivity.class));
        phone.settle();
        top(LoginActivity.class);

        phone.tap("btn_main");
        assertShown(R.string.incomplete_tip);
        // All fields are filled, so the no-match tip shows that the address is checked before the
        // credentials.
        phone.type("ip_edit", "not an address!");
        phone.type("user_edit", "admin");
        phone.type("pass_edit", "wrong");
        phone.tap("btn_main");
        assertShown(R.string.nomatch_tip);

        String port = String.valueOf(server.port());
        // Full-width dots and colon, a leading space and a trailing slash are accepted:
        // BaseIpAddress ends up equal to the plain base address, and the wrong password then
        // brings the code_301 toast.
        phone.type("ip_edit", " 127。0。0。1：" + port + "/");
        phone.type("pass_edit", "wrong");
        phone.tap("btn_main");
        top(LoginActivity.class);
        assertEquals(phone.top().getString(R.string.code_301), ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseAddress(), sp("BaseIpAddress"));

        phone.type("pass_edit", "Admin@123");
        phone.tap("btn_main");
        phone.waitSeconds(3);
        top(MainActivity.class);
        assertFalse(sp("accessToken").isEmpty());
        // baseUrl is built from the address plus the "/SubstationWEBV2/" path.
        assertTrue(sp("baseUrl").startsWith(server.baseAddress() + "/SubstationWEBV2/"));
        // addressList keeps the login as JSON that holds the user name.
        assertTrue(sp("addressList"), sp("addressList").contains("\"userName\":\"admin\""));
    }

    @Test
    public void visitorRegistersWithSmsCodeThenLogsInAsPhone() {
        // The visitor flow takes its server from Consts.visitorIpAddress, so it is set before
        // launch.
        Consts.visitorIpAddress = server.baseAddress();
        phone.launch();
        phone.tap("btn_selectPositive");
        phone.waitSeconds(3);
        phone.tap("fangke_Btn");
        phone.tap("get_verification_code");
        // With company and phone empty, requesting a code only shows a toast.
        assertEquals("请输入企业信息与手机号", ShadowToast.getTextOfLatestToast());
        String number = "13911112222";
        phone.type("company_name", "测试公司");
        phone.type("phone_number", number);
        phone.tap("get_verification_code");
        assertTrue(phone.screen().contains("验证码已发送"));
        String code = server.lastSmsCode(number);
        assertNotNull(code);
        phone.type("verification_code", code.equals("000000") ? "111111" : "000000");
        phone.tap("button1");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        // After the wrong code, the form is opened again from fangke_Btn and filled in anew.
        phone.waitSeconds(2);
        phone.tap("fangke_Btn");
        phone.type("company_name", "测试公司");
        phone.type("phone_number", number);
        phone.type("verification_code", code);
        phone.tap("button1");
        String shown = phone.screen();
        // On success a dialog shows the server address, the number and the password 000000, each
        // checked with its neighbouring space in the dump.
        assertTrue(shown, shown.contains(server.baseAddress() + " ") && shown.contains(number) && shown.contains(" 000000"));
        phone.tap("OK");

        // The new visitor then logs in like any user, through the address and password screens.
        phone.tap("agree_checkbox");
        phone.type("ipaddress_edit", server.baseAddress());
        phone.tap("save_btn");
        phone.type("user_name", number);
        phone.type("user_pass", "000000");
        phone.tap("login_button");
        phone.waitSeconds(3);
        top(MainActivity.class);
    }
}
