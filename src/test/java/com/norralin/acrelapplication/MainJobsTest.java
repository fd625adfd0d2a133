/*
 * Checks the main screen after login: the what's-new dialog, tab badges, the mine tab, pressing
 * back twice to exit, and the update offer shown when the server lists a newer version. badge
 * climbs from a tab's title view to its TabItemView, then searches that item depth-first for
 * another visible, non-empty TextView. The exit test installs a SecurityManager that allows
 * everything but turns System.exit into an exception, so the second back press can be seen without
 * ending the test run. The update test edits the data file given to StandInServer.start and starts
 * a new server on it before logging in.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norralin.acrelapplication.activity.VideoPlayActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import server.StandInServer;

/** J6 main shell (tabs, alarm badge, what's-new dialog, back twice) and its update check (J16). */
public class MainJobsTest extends AppTest {

    /** The other text shown beside a tab's title (its sign count), or "" if none. */
    private String badge(String tab) {
        View label = phone.find(tab);
        // Climbs parents until the tab's TabItemView, which holds both the title and its badge.
        View item = label;
        while (!item.getClass().getSimpleName().equals("TabItemView")) item = (View) item.getParent();
        // For the alarm tab this finds "3"; a tab with no badge gives "".
        String found = otherText(item, label);
        return found == null ? "" : found;
    }

    /**
     * Depth-first, returning the first match or null; the label itself is skipped so the title is
     * never taken for its badge.
     */
    private static String otherText(View v, View except) {
        // Hidden or empty TextViews are passed over, so an empty badge view counts as no badge.
        if (v != except && v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = otherText(((ViewGroup) v).getChildAt(i), except);
                if (s != null) return s;
            }
        }
        return null;
    }

    @Test
    public void tabsBadgeWhatsNewAndBackTwiceToExit() {
        MainActivity main = loggedIn();
        // no newer version: the what's-new dialog opens the intro video
        assertTrue(phone.screen().contains(main.getString(R.string.see_update)));
        // The positive button opens the video, and needShowUpdateLog becomes false so the dialog
        // is not shown again.
        phone.tap("btn_selectPositive");
        top(VideoPlayActivity.class);
        assertEquals(false, SharedPreferencesUtils.getParam(main, "needShowUpdateLog", true));
        phone.back();
        top(MainActivity.class);

        // one tab per server menu; alarm badge counts unconfirmed events except type 1
        assertEquals("", badge("首页"));
        // The expected 3 follows from the events in the server's data.
        assertEquals("3", badge("报警"));
        // The logout view exists only once the mine tab has been opened.
        assertNull(phone.find("logout"));
        phone.tap("我的");
        assertNotNull(phone.find("logout"));

        // The first back press only toasts close_app and leaves the activity running.
        phone.back();
        assertEquals(main.getString(R.string.close_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The current manager is kept so that finally can restore it; without that, later tests
        // would run with exit blocked.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Empty, so installing and restoring managers and every other checked operation still
            // pass.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Reaching the catch block proves that System.exit was called.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            phone.back();
            fail("second back did not exit");
        } catch (SecurityException expected) {
            // The activity is already finishing when exit is called.
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void newerVersionOnServerIsOfferedInsteadOfWhatsNew() throws Exception {
        // The server is stopped while its data file is rewritten, then started on a new port,
        // which is why Consts.norralinIpAddress is set again.
        server.stop();
        // The first appVersions entry gets fVersion "2.1.0", which the app must treat as newer
        // than its own version.
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        ((JSONObject) d.getJSONArray("appVersions").get(0)).put("fVersion", "2.1.0");
        Files.write(data.toPath(), d.toJSONString().getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
        Consts.norralinIpAddress = server.baseAddress();

        MainActivity main = loggedIn();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("New version 2.1.0"));
        // The update dialog replaces the what's-new dialog instead of coming along with it.
        assertFalse(screen.contains(main.getString(R.string.see_update)));
        phone.tap("Update");
        phone.waitSeconds(2);
        // After Update, phone.log must hold a VIEW intent for a content Uri from the app's
        // updateFileProvider with the APK MIME type; the whole log is the failure message.
        assertTrue(phone.log.toString(), phone.log.toString().contains(
                "act=android.intent.action.VIEW dat=content://com.norralin.acrelapplication.updateFileProvider/"));
        assertTrue(phone.log.toString().contains("typ=application/vnd.android.package-archive"));
    }
}
