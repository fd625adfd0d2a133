/*
 * Drives the logged-in app through expired-session answers and lost connectivity, and checks what
 * every screen shows in response. Restarting the server on the same port keeps the app's address
 * valid, but the server no longer knows the login token. A raw HTTP server on a free port returns
 * hand-built JSON, which shows which content types and codes the app acts on. Connectivity changes
 * are made on the shadow ConnectivityManager and then announced with the system broadcast, so open
 * screens react as they would on a device.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.norralin.acrelapplication.activity.UserInfoActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import okhttp3.Call;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import server.StandInServer;

/** J29: session expiry answers and network loss, handled by every screen (BaseActivity). */
public class SessionJobsTest extends AppTest {

    /**
     * The string is resolved through the top activity. Since phone.screen() includes every window,
     * text inside a dialog counts as shown.
     */
    private boolean shown(int stringId) {
        return phone.screen().contains(phone.top().getString(stringId));
    }

    /**
     * Logs in and taps the negative button of the dialog that opens after login, so that later
     * taps reach the main screen.
     */
    private MainActivity mainWithoutWhatsNew() {
        MainActivity main = loggedIn();
        phone.tap("btn_selectNegative");
        return main;
    }

    @Test
    public void serverForgettingTheTokenBlocksWithDialogAndOkLogsOut() throws Exception {
        mainWithoutWhatsNew();
        // The port is kept so the restarted server answers at the address the app already uses,
        // while starting fresh from the data file.
        int port = server.port();
        server.stop();
        server = StandInServer.start(port, data);
        // The next authenticated request goes to a server that does not know the token, and that
        // request is what brings up the login-timeout dialog.
        phone.tap("我的");
        phone.tap("个人信息");
        top(UserInfoActivity.class);
        assertTrue(shown(R.string.login_outtime));
        phone.tap("btn_selectPositive");
        top(LoginNewActivity.class);
        // getParam returns the "" default for a missing key, so these checks pass whether logout
        // empties the keys or removes them.
        assertEquals("", SharedPreferencesUtils.getParam(phone.app(), "accessToken", ""));
        assertEquals("", SharedPreferencesUtils.getParam(phone.app(), "rootMenu", ""));
    }

    /**
     * Sends a GET through the app's shared OkHttpUtils client with a callback that ignores the
     * result. Any dialog or stored token checked afterwards therefore comes from outside this
     * callback. settle() runs the queued main-thread work before the caller asserts.
     */
    private void answer(String path) {
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
        phone.settle();
    }

    @Test
    public void expiryCodesCountOnlyInExactJsonAnswers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // The path without its leading slash selects the answer. For example, "/4001" gives p
            // = "4001".
            String p = ex.getRequestURI().getPath().substring(1);
            // Only "loose" gets a content type with a space and uppercase "UTF-8"; every other
            // path gets the compact lowercase form. "700" answers {"code":700,"token":"T2"}, and
            // any other path answers {"code":<path>}, so "4001" gives {"code":4001}.
            String[] typeAndBody = {
                p.equals("loose") ? "application/json; charset=UTF-8" : "application/json;charset=utf-8",
                p.equals("loose") ? "{\"code\":401}" : p.equals("700") ? "{\"code\":700,\"token\":\"T2\"}" : "{\"code\":" + p + "}"};
            byte[] b = typeAndBody[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", typeAndBody[0]);
            // The byte count is sent as a fixed Content-Length, so it must be the UTF-8 length of
            // the body.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        String at = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
        try {
            mainWithoutWhatsNew();
            // Code 401 under the spaced content type brings up no login-timeout dialog.
            answer(at + "loose");
            assertFalse(shown(R.string.login_outtime));
            // A 700 answer carries a new token, which the app stores as accessToken.
            answer(at + "700");
            assertEquals("T2", SharedPreferencesUtils.getParam(phone.app(), "accessToken", ""));
            // Code 4001 shows its own dialog, and its positive button leads back to login.
            answer(at + "4001");
            assertTrue(shown(R.string.code_4001));
            phone.tap("btn_selectPositive");
            top(LoginNewActivity.class);
            // Even on the login screen, code 600 still shows the app-timeout message.
            answer(at + "600");
            assertTrue(shown(R.string.app_outtime));
        } finally {
            // stop(0) closes without waiting for open exchanges. It sits in finally so the port is
            // released even when an assertion fails.
            other.stop(0);
        }
    }

    /**
     * Down sets no active network (null); up sets a connected Wi-Fi network. The broadcast makes
     * the registered receivers read the new state.
     */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        phone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();
    }

    @Test
    public void networkLossShowsDialogUntilReconnectedAndOffersSettings() {
        mainWithoutWhatsNew();
        network(false);
        assertTrue(shown(R.string.net_error_tip));
        network(true);
        assertFalse(shown(R.string.net_error_tip));
        // The static disconnect flag is cleared again on reconnect.
        assertFalse(Consts.netDisConnect);

        network(false);
        // Cancel only closes the dialog. The app stays offline, so the next screen opened shows
        // the dialog again.
        phone.tap(phone.top().getString(R.string.cancel));
        assertFalse(shown(R.string.net_error_tip));
        phone.tap("我的");
        phone.tap("个人信息");
        top(UserInfoActivity.class);
        assertTrue(shown(R.string.net_error_tip));
        phone.tap(phone.top().getString(R.string.setting));
        // The last entry in phone.log must be the settings intent, and the whole log is printed if
        // it is not.
        assertTrue(phone.log.toString(), phone.log.get(phone.log.size() - 1).contains("android.settings.SETTINGS"));
        network(true);
        // find returns null when no window holds the text, so the dialog is gone, not just hidden
        // behind another.
        assertNull(phone.find(phone.top().getString(R.string.net_error_tip)));
    }

    @Test
    public void reconnectClosesTheNetworkDialogOfEveryOpenScreen() {
        mainWithoutWhatsNew();
        network(false);
        // A second screen opened while offline shows its own dialog above the main screen's one.
        phone.top().startActivity(new Intent(phone.top(), UserInfoActivity.class));
        phone.settle();
        assertTrue(shown(R.string.net_error_tip));
        network(true);
        // phone.screen() lists every window: the main screen's dialog below is closed too
        assertFalse(shown(R.string.net_error_tip));
    }
}
