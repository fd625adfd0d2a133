/*
 * Push-message tests on the phone and server inherited from AppTest. Each test pushes a JSON
 * message and checks one of three things: the badge counters in Consts, the shown screen, or the
 * URL that the opened page's WebView last loaded. The page is opened either by tapping the newest
 * notification or by tapping the in-app message text. pageUrl finds that URL by scanning the shown
 * views for the first WebView.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norralin.acrelapplication.activity.AlarmWebViewActivity;
import com.norralin.acrelapplication.activity.RushBillActivityIn;
import com.norralin.acrelapplication.activity.ToDoListActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import server.StandInServer;

/** Push messages: badges, the notification's tap, the in-app message. */
public class PushJobsTest extends AppTest {
    /**
     * Work-order push with id 77; the detail page it opens should end with jumpId=77.
     */
    private static final String ORDER =
            "{\"pushType\":\"workorder\",\"fWorkOrderId\":\"77\",\"title\":\"New work order\",\"content\":\"Order 77 is waiting\"}";

    private String detailUrl() {
        return pageUrl(RushBillActivityIn.class);
    }

    /**
     * Returns the last URL loaded by the first shown WebView through its Robolectric shadow; the
     * activity from top(page) appears only in the failure message.
     */
    private String pageUrl(Class<? extends Activity> page) {
        Activity detail = top(page);
        for (android.view.View v : phone.shownViews()) {
            if (v instanceof WebView) return shadowOf((WebView) v).getLastLoadedUrl();
        }
        throw new AssertionError("no page on " + detail);
    }

    @Test
    public void workOrderPushRaisesBadgeAndTappedNotificationOpensItsDetail() {
        loggedIn();
        assertTrue(phone.push(ORDER));
        // One work-order push raises the order count to 1, and the badge text "1" appears on
        // screen.
        assertEquals(1, (int) Consts.showOrderNum);
        assertTrue(phone.screen().contains("TextView \"1\""));
        assertTrue(phone.openNotification());
        assertTrue(detailUrl(), detailUrl().endsWith("/RobNotificDetail.html?jumpId=77"));
        // Opening the order's detail counts it back down to 0.
        assertEquals(0, (int) Consts.showOrderNum);

        // An order-type work push opens the order, whose route counts nothing down: no count for it.
        assertTrue(phone.push("{\"pushType\":\"work\",\"fTaskid\":\"88\",\"isOrder\":\"1\",\"title\":\"Task\",\"content\":\"Task 88\"}"));
        assertEquals(0, (int) Consts.showWorkNum);
        assertTrue(phone.openNotification());
        assertTrue(detailUrl(), detailUrl().endsWith("/RobBillLocation.html?jumpId=88"));
    }

    @Test
    public void notificationTappedWhileAppIsClosedLaunchesItWithThePush() {
        // Finishing the activity and settling leaves the push to arrive with no activity open; the
        // three-second wait gives the launch path time before the URL is read.
        loggedIn().finish();
        phone.settle();
        phone.push(ORDER);
        assertTrue(phone.openNotification());
        phone.waitSeconds(3);
        assertTrue(detailUrl(), detailUrl().endsWith("/RobNotificDetail.html?jumpId=77"));
    }

    @Test
    public void inAppMessageForWorkOrderOpensDetailPage() {
        loggedIn();
        // With showMsgInApp set to "true", the push is shown as an in-app message whose content
        // text is tapped.
        SharedPreferencesUtils.setParam(phone.app(), "showMsgInApp", "true");
        phone.push(ORDER);
        assertTrue(phone.tap("Order 77 is waiting"));
        assertTrue(detailUrl(), detailUrl().endsWith("/RobNotificDetail.html?jumpId=77"));
    }

    @Test
    public void communicationPushOpensItsOwnEventByNotificationAndInAppMessage() {
        String comm = "{\"pushType\":\"communication\",\"fAlarmeventlogid\":\"55\",\"title\":\"Link\",\"content\":\"Link 55 lost\"}";
        loggedIn();
        phone.push(comm);
        assertTrue(phone.openNotification());
        String url = pageUrl(AlarmWebViewActivity.class);
        assertTrue(url, url.endsWith("/alarmsDetailNew.html?jumpId=55"));
        // Leaves the alarm page so the second push, this time as an in-app message, opens it
        // again.
        phone.back();
        SharedPreferencesUtils.setParam(phone.app(), "showMsgInApp", "true");
        phone.push(comm);
        assertTrue(phone.tap("Link 55 lost"));
        url = pageUrl(AlarmWebViewActivity.class);
        assertTrue(url, url.endsWith("/alarmsDetailNew.html?jumpId=55"));
    }

    @Test
    public void workPushWithoutTaskOpensToDoListWhenTheMenuHasNoHomeTab() throws Exception {
        // The server is stopped while its data file is rewritten, setting the first menu's
        // projectTypes to 3 and 4. It then restarts on port 0, meaning any free port, so Consts
        // must take the new base address.
        server.stop();
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        d.getJSONArray("menus").getJSONObject(0).put("projectTypes", new int[]{3, 4});
        Files.write(data.toPath(), d.toJSONString().getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
        Consts.norralinIpAddress = server.baseAddress();
        loggedIn().finish();
        phone.settle();
        phone.push("{\"pushType\":\"work\",\"title\":\"Tasks\",\"content\":\"New tasks\"}");
        assertTrue(phone.openNotification());
        phone.waitSeconds(3);
        top(ToDoListActivity.class);
    }
}
