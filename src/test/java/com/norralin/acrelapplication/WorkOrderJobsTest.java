/*
 * Checks the grab-order screen and the order page it opens: their page addresses under the
 * server's H5 folder, the menu id, token and user id the pages read, that a page cannot change the
 * stored base address, that the detail page leads on to the mission page, and that paths leaving
 * the folder open the local error page instead.
 */
package com.norralin.acrelapplication;

import static com.norralin.acrelapplication.MeterJobsTest.js;
import static com.norralin.acrelapplication.MeterJobsTest.url;
import static org.junit.Assert.assertEquals;

import com.norralin.acrelapplication.activity.RushBillActivity;
import com.norralin.acrelapplication.activity.RushBillActivityIn;
import com.norralin.acrelapplication.activity.ToDoListActivityIn;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import org.junit.Test;

/** J24: grab orders (home 357) and their detail page (rush repair's list and detail are in HomeJobsTest). */
public class WorkOrderJobsTest extends AppTest {
    /**
     * A page inside the app's assets, so the refusal shows without the server.
     */
    static final String ERROR_PAGE = "file:///android_asset/devices/showError.html";

    String page(String name) {
        // Expected page addresses are built from the running server's address and the H5_2 folder.
        return server.baseAddress() + "/fileVersion/v1/H5_2/" + name;
    }

    @Test
    public void rushBillOpensTheOrderPageWithItsMenuAndRefusesPathsLeavingTheFolder() {
        loggedIn();
        phone.tap("抢单");
        RushBillActivity bills = top(RushBillActivity.class);
        assertEquals(page("rushBill.html"), url(bills));
        assertEquals("123", js(bills, "getMenuId"));
        js(bills, "goToIn", "RobNotificDetail.html?jumpId=5");
        phone.settle();
        RushBillActivityIn order = top(RushBillActivityIn.class);
        assertEquals(page("RobNotificDetail.html?jumpId=5"), url(order));
        assertEquals("123", js(order, "getMenuId"));
        // The token the order page reads must equal the stored access token.
        assertEquals(SharedPreferencesUtils.getParam(order, "accessToken", ""), js(order, "getToken"));
        assertEquals("1", js(order, "getUserid"));
        // The stored base address is taken before the page tries to set another host, and it must
        // be unchanged afterwards.
        Object baseUrl = SharedPreferencesUtils.getParam(order, "baseUrl", "");
        MeterJobsTest.otherHostGetsNoToken(order);
        js(order, "setSpItem", "baseUrl", "https://elsewhere.example");
        assertEquals(baseUrl, SharedPreferencesUtils.getParam(order, "baseUrl", ""));
        // Without a page name the order page opens missionDetail.html on the to-do detail screen;
        // two backs then return to the grab-order list.
        js(order, "goToIn");
        phone.settle();
        assertEquals(page("missionDetail.html"), url(top(ToDoListActivityIn.class)));
        phone.back();
        phone.back();

        // A path climbing out with forward slashes and one written with a backslash both open the
        // error page.
        js(bills, "goToIn", "../../upload/secret.html");
        phone.settle();
        assertEquals(ERROR_PAGE, url(top(RushBillActivityIn.class)));
        phone.back();
        js(bills, "goToIn", "..\\secret.html");
        phone.settle();
        assertEquals(ERROR_PAGE, url(top(RushBillActivityIn.class)));
    }
}
