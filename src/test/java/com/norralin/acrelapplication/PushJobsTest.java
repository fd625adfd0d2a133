package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.norralin.acrelapplication.activity.RushBillActivityIn;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import org.junit.Test;

/** Push messages: badges, the notification's tap, the in-app message. */
public class PushJobsTest extends AppTest {
    private static final String ORDER =
            "{\"pushType\":\"workorder\",\"fWorkOrderId\":\"77\",\"title\":\"New work order\",\"content\":\"Order 77 is waiting\"}";

    private String detailUrl() {
        RushBillActivityIn detail = top(RushBillActivityIn.class);
        for (android.view.View v : phone.shownViews()) {
            if (v instanceof WebView) return shadowOf((WebView) v).getLastLoadedUrl();
        }
        throw new AssertionError("no page on " + detail);
    }

    @Test
    public void workOrderPushRaisesBadgeAndTappedNotificationOpensItsDetail() {
        loggedIn();
        assertTrue(phone.push(ORDER));
        assertEquals(1, (int) Consts.showOrderNum);
        assertTrue(phone.screen().contains("TextView \"1\""));
        assertTrue(phone.openNotification());
        assertTrue(detailUrl(), detailUrl().endsWith("/RobNotificDetail.html?jumpId=77"));
        assertEquals(0, (int) Consts.showOrderNum);

        // An order-type work push opens the order, whose route counts nothing down: no count for it.
        assertTrue(phone.push("{\"pushType\":\"work\",\"fTaskid\":\"88\",\"isOrder\":\"1\",\"title\":\"Task\",\"content\":\"Task 88\"}"));
        assertEquals(0, (int) Consts.showWorkNum);
        assertTrue(phone.openNotification());
        assertTrue(detailUrl(), detailUrl().endsWith("/RobBillLocation.html?jumpId=88"));
    }

    @Test
    public void notificationTappedWhileAppIsClosedLaunchesItWithThePush() {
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
        SharedPreferencesUtils.setParam(phone.app(), "showMsgInApp", "true");
        phone.push(ORDER);
        assertTrue(phone.tap("Order 77 is waiting"));
        assertTrue(detailUrl(), detailUrl().endsWith("/RobNotificDetail.html?jumpId=77"));
    }
}
