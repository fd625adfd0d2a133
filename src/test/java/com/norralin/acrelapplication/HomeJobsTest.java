/*
 * Drives the logged-in home screen through Phone and the test server. Each test logs in as admin
 * and taps grid items by their text. It then checks which activity opens, the intent extras it
 * gets, the URL its web view loaded and what its JavaScript bridge answers. js() finds the top
 * screen's WebView and calls the bridge method by reflection, as a page script would. elsewhere()
 * and otherHostGetsNothing() load a page on another host, then check that the bridge gives out no
 * token or address and ignores setSpItem.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7 home grid and the list screens it opens (J22, J24 and the record lists): page and bridge. */
public class HomeJobsTest extends AppTest {
    /**
     * Path prefixes of the pages the server serves. List and detail pages sit under H5_2, and some
     * overview pages under H5.
     */
    static final String H5 = "/fileVersion/v1/H5/", H5_2 = "/fileVersion/v1/H5_2/";

    /** Taps a grid item (or any view) after the adapter's 500 ms double-tap guard has passed. */
    Activity tap(String what) {
        try {
            // 550 ms leaves a margin over the 500 ms guard. Without the wait, taps made one after
            // another in a loop would be dropped as double taps.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // tap returns false when no view matches, and the message names the one sought.
        assertTrue(what, phone.tap(what));
        return phone.top();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = web(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The URL the top screen's web view loaded. */
    String url() {
        // Robolectric's shadow records each loadUrl, so a javascript: URL counts as the last
        // loaded URL too.
        return shadowOf(web(phone.top().getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** Calls the top screen's "android" bridge as the page's script would. */
    Object js(String method, Object... args) throws Exception {
        // Marks the last loaded page as started before every call, so the bridge answers as it
        // would for that page.
        Phone.pageStarted(web(phone.top().getWindow().getDecorView()));
        // The bridge is looked up under the name "android".
        Object bridge = shadowOf(web(phone.top().getWindow().getDecorView())).getJavascriptInterface("android");
        assertNotNull(phone.top().getClass().getSimpleName(), bridge);
        for (Method m : bridge.getClass().getMethods()) {
            // Only methods carrying @JavascriptInterface can be reached from script, so a match
            // needs that annotation as well as the name and argument count.
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object r = m.invoke(bridge, args);
                // Lets posted work, such as activity starts, run before the caller asserts.
                phone.settle();
                return r;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** The top screen's web view goes to a page of another host. */
    void elsewhere() {
        // A host different from the server's, so later bridge calls come from a page that is not
        // the app's own.
        web(phone.top().getWindow().getDecorView()).loadUrl("https://elsewhere.example/x.html");
    }

    String extra(String key) {
        return phone.top().getIntent().getStringExtra(key);
    }

    /**
     * Returns to the home screen after each check, so the next grid item can be tapped. menuId is
     * null for items that pass none.
     */
    void opens(String name, Class<?> cls, String actionUrl, String menuId) {
        assertEquals(name, cls, tap(name).getClass());
        assertEquals(name, actionUrl, extra("actionUrl"));
        assertEquals(name, menuId, extra("menuId"));
        phone.back();
        assertEquals(name, MainActivity.class, phone.top().getClass());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gridOpensEachScreenWithItsExtras() throws Exception {
        loggedIn();
        // Both monitoring items open WatchingActivity and tell it apart by the int extra clickId,
        // not by a URL.
        for (String[] w : new String[][]{{"变电所监控", "102"}, {"站点监控", "138"}}) {
            Activity a = tap(w[0]);
            assertEquals(com.norralin.acrelapplication.activity.WatchingActivity.class, a.getClass());
            assertEquals(Integer.parseInt(w[1]), a.getIntent().getIntExtra("clickId", 0));
            phone.back();
        }
        // Each row holds the item text, the activity's simple name, the expected actionUrl extra,
        // and the expected menuId extra or null.
        Object[][] grid = {
            {"仪表管理", "MeterManageActivity", "meterManage.html", null},
            {"待办任务", "ToDoListActivity", "todoItems.html", null},
            {"巡检记录", "PatrolRecordActivity", "patrolRecord.html", null},
            {"缺陷管理", "DefectManagementActivity", "defectManage.html", null},
            {"文件管理", "FileManageActivity", "fileManage.html", "116"},
            {"用户报告", "UserReportActivity", "userReport.html", "117"},
            {"电能报表", "UserReportActivity", "energyReport.html", "118"},
            {"报警清除记录", "AlarmCleanRecordActivity", "alarmCleanRecord.html", "119"},
            {"运行报表", "UserReportActivity", "runReport.html", "120"},
            {"抢修", "RushRepairActivity", "rushRepair.html", "121"},
            {"能源管理", "EnergySystemActivity", "index.html", "122"},
            {"抢单", "RushBillActivity", "rushBill.html", "123"},
            {"工单", "RushBillActivity", "workOrder.html", "124"},
            {"派单", "RushBillActivity", "dispatchOrder.html", "130"},
            {"综合概览", "H5Activity", "overview.html", "131"},
            {"能耗概览", "H5Activity", "energyOverview.html", "132"},
            {"光伏电站", "PVStationActivity", "pvStation.html", "133"},
            {"光伏概览", "PVStationActivity", "pvOverview.html", "134"},
            {"大屏展示", "H5RotateActivity", "largeScreen.html", "135"},
            {"抢单记录", "RushBillActivity", "rushBillRecord.html", "137"},
            {"负荷报表", "UserReportActivity", "loadReport.html", "148"},
            {"预付费", "H5PrepayActivity", "index.html", "149"},
            {"告警报表", "UserReportActivity", "alarmReport.html", "150"},
            {"需量报表", "UserReportActivity", "demandReport.html", "151"},
            {"能源驾驶舱", "EnergyForEMSActivity", "index.html", "153"},
            {"设备台账", "H5MixActivity", "pages/device/ledger", "154"},
            {"能效分析", "H5MixActivity", "pages/energy/efficiency", "155"},
            {"碳排放", "H5MixActivity", "pages/energy/carbon", "156"},
            {"电费分析", "H5MixActivity", "pages/energy/cost", "157"},
            {"安全用电", "H5MixActivity", "pages/safety/index", "158"},
            {"环境监测", "H5MixActivity", "pages/env/index", "159"},
        };
        for (Object[] g : grid) {
            try {
                // Class names resolve in the activity package; a missing class fails the test
                // instead of being skipped.
                opens((String) g[0], Class.forName("com.norralin.acrelapplication.activity." + g[1]), (String) g[2], (String) g[3]);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        // 359: the child menus from the server become the tabs of the menu screen
        Activity pager = tap("视频监控");
        assertEquals(com.norralin.acrelapplication.activity.ViewPagerActivity.class, pager.getClass());
        Intent in = pager.getIntent();
        assertEquals("视频监控", in.getStringExtra("topbarGet"));
        // This unchecked cast is the reason for the method's SuppressWarnings.
        List<MenuItem> children = (List<MenuItem>) in.getSerializableExtra("baseMenus");
        // The server's data gives this menu four children, and the fourth has the code RtspVideo.
        assertEquals(4, children.size());
        assertEquals("videoPlay", ((MenuItem) in.getSerializableExtra("baseMenu")).getfCode());
        assertEquals("RtspVideo", children.get(3).getfCode());
        phone.back();

        // 366: an outside app's component; the phone has none, the home screen stays
        tap("物联网控制");
        // phone.log records the start request even though no activity answers it, so the last
        // entry shows the component asked for.
        assertTrue(phone.log.toString(), phone.log.get(phone.log.size() - 1).contains("cmp=com.iot.aar/.Controller"));
        assertEquals(MainActivity.class, phone.top().getClass());

        // 373: scan, then the item's report page (the scanned text is not used)
        assertEquals(com.lechange.demo.zxing.activity.CaptureActivity.class, tap("扫码报修").getClass());
        // Backing out of the scanner leaves the home screen unchanged; the second pass then
        // confirms a scan.
        phone.back();
        assertEquals(MainActivity.class, phone.top().getClass());
        tap("扫码报修");
        // The confirm button is found by the platform's OK string, not by an id.
        assertTrue(phone.tap(phone.app().getString(android.R.string.ok)));
        assertEquals(com.norralin.acrelapplication.activity.UserReportActivity.class, phone.top().getClass());
        assertEquals("scanReport.html", extra("actionUrl"));
        assertEquals("152", extra("menuId"));
        // a page from another host gets no token and changes no setting
        String ip = sp("BaseIpAddress");
        elsewhere();
        // The bridge answers "" rather than null for a page on another host.
        assertEquals("", js("getToken"));
        assertEquals("", js("getIpAddress"));
        js("setSpItem", "BaseIpAddress", "https://elsewhere.example");
        assertEquals(ip, sp("BaseIpAddress"));
    }

    @Test
    public void gridClearsCountsAndRefusesWithoutSettings() {
        loggedIn();
        // Both counts are set non-zero first. The task item clears only showWorkNum, and the
        // dispatch item clears only showOrderNum.
        Consts.showWorkNum = 2;
        Consts.showOrderNum = 3;
        tap("待办任务");
        phone.back();
        assertEquals(0, (int) Consts.showWorkNum);
        assertEquals(3, (int) Consts.showOrderNum);
        tap("派单");
        phone.back();
        assertEquals(0, (int) Consts.showOrderNum);

        // prepayment: the server refuses an unknown account, then no account, then no address
        SharedPreferencesUtils.setParam(phone.app(), "prepayAccount", "PP9999");
        // A refusal from the server keeps the home screen and shows the server's message.
        assertEquals(MainActivity.class, tap("预付费").getClass());
        assertEquals("预付费账号不存在", ShadowToast.getTextOfLatestToast());
        SharedPreferencesUtils.setParam(phone.app(), "prepayAccount", "");
        tap("预付费");
        assertEquals("无法访问，缺少预付费账号配置", ShadowToast.getTextOfLatestToast());
        // The account is still empty here, yet the domain message is the one expected, so the
        // domain is checked before the account.
        SharedPreferencesUtils.setParam(phone.app(), "prepayDNS", "");
        tap("预付费");
        assertEquals("无法访问，缺少预付费域名配置", ShadowToast.getTextOfLatestToast());

        // energyLogin is removed altogether, not emptied, and the item then refuses to open.
        SharedPreferencesUtils.remove(phone.app(), "energyLogin");
        assertEquals(MainActivity.class, tap("能源管理").getClass());
        assertEquals("无法访问，未配置该功能的用户登录信息", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the list from the grid, checks its page, asks its bridge to open a detail page. */
    Activity listThenDetail(String name, String page, String method, String detailPage, Class<?> detail) throws Exception {
        tap(name);
        // The list page is the server base plus the page path, with no query.
        assertEquals(name, server.baseAddress() + page, url());
        // The detail page is passed relative, and it loads under the same H5_2 prefix as its list.
        js(method, detailPage);
        assertEquals(name, detail, phone.top().getClass());
        return phone.top();
    }

    @Test
    public void taskAndOrderListsOpenTheirDetailPages() throws Exception {
        loggedIn();
        String base = server.baseAddress();
        listThenDetail("待办任务", H5_2 + "todoItems.html", "goToIn", "missionDetail.html?jumpId=7",
                com.norralin.acrelapplication.activity.ToDoListActivityIn.class);
        assertEquals(base + H5_2 + "missionDetail.html?jumpId=7", url());
        phone.back();
        // After the detail screen closes, the list's own goBack bridge call returns to the home
        // screen.
        js("goBack");
        assertEquals(MainActivity.class, phone.top().getClass());

        listThenDetail("抢单", H5_2 + "rushBill.html", "goToIn", "RobBillLocation.html?jumpId=3",
                com.norralin.acrelapplication.activity.RushBillActivityIn.class);
        assertEquals(base + H5_2 + "RobBillLocation.html?jumpId=3", url());
        // This time two back presses close the detail and the list.
        phone.back();
        phone.back();

        listThenDetail("抢修", H5_2 + "rushRepair.html", "goToIn", "rushRepairDetail.html?id=5",
                com.norralin.acrelapplication.activity.RushRepairIn.class);
        assertEquals(base + H5_2 + "rushRepairDetail.html?id=5", url());
        // The menu id from the grid item carries on to the detail screen.
        assertEquals("121", js("getMenuId"));
    }

    @Test
    public void recordListsOpenTheirDetailPages() throws Exception {
        loggedIn();
        String base = server.baseAddress();
        listThenDetail("缺陷管理", H5_2 + "defectManage.html", "goToIn", "defectDetail.html?id=1",
                com.norralin.acrelapplication.activity.DefectActivityIn.class);
        assertEquals(base + H5_2 + "defectDetail.html?id=1", url());
        phone.back();
        phone.back();

        listThenDetail("报警清除记录", H5_2 + "alarmCleanRecord.html", "goToIn", "alarmCleanDetail.html?id=2",
                com.norralin.acrelapplication.activity.AlarmCleanRecordIn.class);
        assertEquals(base + H5_2 + "alarmCleanDetail.html?id=2", url());
        assertEquals("119", js("getMenuId"));
        phone.back();
        phone.back();

        // openFile takes a full URL on the server, not a relative page.
        listThenDetail("文件管理", H5_2 + "fileManage.html", "openFile", base + "/upload/manual.png",
                com.norralin.acrelapplication.activity.FileDisplayActivity.class);
        phone.back();
        // Back on the list screen, the user id of admin in the server's data is "1".
        assertEquals("1", js("getUserid"));
        elsewhere();
        assertEquals("", js("getUserid"));
        assertEquals("", js("getToken"));
    }

    String sp(String key) {
        // Missing keys read as "", the same value the bridge gives a page on another host.
        return (String) SharedPreferencesUtils.getParam(phone.app(), key, "");
    }

    /** A page from another host in the top screen's web view gets no token or server address, and its setSpItem changes nothing. */
    void otherHostGetsNothing() throws Exception {
        // Kept so the check after setSpItem can show that baseUrl did not change.
        String baseUrl = sp("baseUrl");
        web(phone.top().getWindow().getDecorView()).loadUrl("https://elsewhere.example/x.html");
        assertEquals(phone.top().getClass().getSimpleName(), "", js("getToken"));
        assertEquals(phone.top().getClass().getSimpleName(), "", js("getIpAddress"));
        js("setSpItem", "baseUrl", "https://elsewhere.example");
        assertEquals(baseUrl, sp("baseUrl"));
    }

    @Test
    public void alarmTabLoadsItsPageSetsTheBadgeAndOpensDetails() throws Exception {
        loggedIn();
        tap("报警");
        // Kept for the end of the test, which reuses this home screen web view after the detail
        // screens close.
        WebView w = web(phone.top().getWindow().getDecorView());
        assertEquals(server.baseAddress() + H5_2 + "alarmList.html", url());
        assertEquals(sp("accessToken"), js("getToken"));
        assertEquals("1", js("getUserid"));
        js("getAlarmNum", 5);
        // The screen dump has to show the badge text directly after the tab label.
        assertTrue(phone.screen(), phone.screen().contains("TextView \"报警\"\n  TextView \"5\""));
        // goToWebActivity takes a title and a relative page. The detail screen gets the menu id
        // 181 rather than one from the grid.
        js("goToWebActivity", "报警详情", "alarmsDetailNew.html?jumpId=2");
        assertEquals(com.norralin.acrelapplication.activity.AlarmWebViewActivity.class, phone.top().getClass());
        assertEquals(server.baseAddress() + H5_2 + "alarmsDetailNew.html?jumpId=2", url());
        assertEquals("181", js("getMenuId"));
        assertEquals(sp("accessToken"), js("getToken"));
        js("goToIn", "alarmDetailView.html?jumpId=4");
        assertEquals(com.norralin.acrelapplication.activity.AlarmWebViewActivityIn.class, phone.top().getClass());
        assertEquals(server.baseAddress() + H5_2 + "alarmDetailView.html?jumpId=4", url());
        assertEquals("181", js("getMenuId"));
        assertEquals(sp("accessToken"), js("getToken"));
        elsewhere();
        assertEquals("", js("getToken"));
        assertEquals("", js("getIpAddress"));
        // Closes the inner detail screen; the next round does the same for the outer one.
        js("goBack");
        elsewhere();
        assertEquals("", js("getToken"));
        assertEquals("", js("getIpAddress"));
        js("goBack");

        // a page from another host gets no token
        w.loadUrl("https://elsewhere.example/x.html");
        assertEquals("", js("getToken"));
        assertEquals("", js("getIpAddress"));
    }

    @Test
    public void pvStationPageAnswersItsBridge() throws Exception {
        loggedIn();
        tap("光伏电站");
        // This page sits under its own H5_4 prefix, unlike the list pages.
        assertEquals(server.baseAddress() + "/fileVersion/v1/H5_4/pvStation.html", url());
        assertEquals("133", js("getMenuId"));
        js("hideBottomTabBar");
        // goToIn with no argument opens missionDetail.html with no query.
        js("goToIn");
        assertEquals(com.norralin.acrelapplication.activity.ToDoListActivityIn.class, phone.top().getClass());
        assertEquals(server.baseAddress() + H5_2 + "missionDetail.html", url());
        phone.back();
        js("goToWebActivity", "告警", "alarmsDetailNew.html?jumpId=2");
        assertEquals(com.norralin.acrelapplication.activity.AlarmWebViewActivity.class, phone.top().getClass());
        // The detail screen keeps the opener's menu id, 133 here, where the alarm tab gave 181.
        assertEquals("133", js("getMenuId"));
    }

    @Test
    public void h5PagesLoadTheirPageAnswerTheBridgeAndRefresh() throws Exception {
        loggedIn();
        String base = server.baseAddress();
        // Each row gives the item text, the expected page URL, the menu id and the language the
        // bridge reports. The page under the v5 prefix expects "zh-CN", and the others "zh".
        String[][] pages = {
            {"用户报告", base + H5_2 + "userReport.html", "117", "zh"},
            {"综合概览", base + H5 + "overview.html", "131", "zh"},
            {"大屏展示", base + H5 + "largeScreen.html", "135", "zh"},
            {"设备台账", base + "/fileVersion/v5/UniH5/index.html", "154", "zh-CN"},
        };
        for (String[] p : pages) {
            tap(p[0]);
            assertEquals(p[0], p[1], url());
            assertEquals(p[0], sp("accessToken"), js("getToken"));
            assertEquals(p[0], sp("baseUrl"), js("getBaseUrl"));
            assertEquals(p[0], "1", js("getUserid"));
            assertEquals(p[0], p[2], js("getMenuId"));
            assertEquals(p[0], p[3], js("postLanguage"));
            // A push of type water makes the top screen run refreshWaterData, which shows up as
            // the last loaded URL.
            assertTrue(phone.push("{\"title\":\"水浸告警\",\"content\":\"1号配电室水浸\",\"pushType\":\"water\"}"));
            assertEquals(p[0], "javascript:refreshWaterData()", url());
            js("goToIn");
            assertEquals(p[0], com.norralin.acrelapplication.activity.ToDoListActivityIn.class, phone.top().getClass());
            phone.back();
            js("goBack");
            assertEquals(p[0], MainActivity.class, phone.top().getClass());
        }
        // Only three of the four screens are checked with another host here.
        for (String name : new String[]{"综合概览", "大屏展示", "设备台账"}) {
            tap(name);
            otherHostGetsNothing();
            phone.back();
        }
        tap("设备台账");
        // For this mixed page the bridge returns the grid item's actionUrl path.
        assertEquals("pages/device/ledger", js("pageURL"));
    }

    @Test
    public void prepaymentAndEnergyPagesUseTheirOwnLogins() throws Exception {
        loggedIn();
        String base = server.baseAddress();
        tap("预付费");
        // The prepayment page is a bundled asset and still gets the app token.
        assertEquals("file:///android_asset/Prepayment/index.html", url());
        assertEquals(base, js("getPayBaseDNS"));
        assertEquals(sp("accessToken"), js("getToken"));
        // A page on the server's own host, loaded after the asset page, also gets the token.
        web(phone.top().getWindow().getDecorView()).loadUrl(base + "/prepay/index.html");
        assertEquals(sp("accessToken"), js("getToken"));
        otherHostGetsNothing();
        phone.back();

        tap("能源管理");
        assertEquals(base + "/fileVersion/v1/H5_3/index.html", url());
        // The energy screen has its own login, so its token is a separate "Bearer " value. The
        // app's accessToken comes back as the operate token instead.
        String token = (String) js("getToken");
        assertTrue(token, token.startsWith("Bearer ") && token.length() > 10);
        assertEquals(base, js("getBaseUrl"));
        assertEquals(sp("baseUrl"), js("getOperateBaseUrl"));
        assertEquals(sp("accessToken"), js("getOperateToken"));
        otherHostGetsNothing();
        phone.back();

        tap("能源驾驶舱");
        assertEquals(base + "/fileVersion/v5/H5_5/index.html", url());
        assertEquals(sp("baseUrl"), js("getBaseUrl"));
        // Here the operate base URL is BaseIpAddress, while baseUrl is the page's base URL.
        assertEquals(sp("BaseIpAddress"), js("getOperateBaseUrl"));
        assertEquals("153", js("getMenuId"));
        otherHostGetsNothing();
        phone.back();

        // the energy system refuses a wrong password: its message, no page
        SharedPreferencesUtils.setParam(phone.app(), "energyLogin", sp("energyLogin").replace("Energy@123", "wrong"));
        tap("能源管理");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The top screen's web view loaded nothing, so no page opened.
        assertEquals(null, url());
    }
}
