/*
 * Walks from the home menu into station monitoring and checks the first station's details, value
 * grid, selected station id and the chooser of installed map apps. Further tests cover the station
 * search list (sorting, filtering by text and by type, picking a station), a pull-to-refresh that
 * ends when the server is down, and the function list opening tabbed pages. Helpers read the texts
 * shown inside the search list, send real touch events for menus, and rewrite the server's data
 * file before restarting it.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norralin.acrelapplication.activity.SearchActivity;
import com.norralin.acrelapplication.activity.ViewPagerActivity;
import com.norralin.acrelapplication.activity.WatchingActivity;
import com.norralin.acrelapplication.activity.WatchingActivityForPV;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.fragment.RtspFragment;
import com.norralin.acrelapplication.fragment.VideoFragment;
import com.norralin.acrelapplication.fragment.WebviewFragment;
import com.norralin.acrelapplication.hkvideo.HKVideoFragment;
import com.norralin.acrelapplication.lechange.LechangeFragment;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import server.StandInServer;

/** J19: station monitoring (WatchingActivity), station search, the station's function tabs. */
public class StationJobsTest extends AppTest {

    /**
     * The type is static. Clearing it before each test means every test starts with no type
     * chosen, which gives the default list order.
     */
    @Before
    public void noTypeChosen() {
        Consts.fprojectType = null;
    }

    /** From the start to home item 345 (station monitoring). */
    private WatchingActivity station() {
        loggedIn();
        phone.tap("btn_selectNegative");
        phone.tap("变电所监控");
        // The two seconds let the screen's requests be answered before it is inspected.
        phone.waitSeconds(2);
        return top(WatchingActivity.class);
    }

    /** Texts of the rows shown in the station search list. */
    private String listed() {
        StringBuilder s = new StringBuilder();
        android.view.ViewGroup list = (android.view.ViewGroup) phone.find("sortlist");
        // Only attached TextViews inside the list are collected, each followed by '|'. Each row
        // therefore reads as section letter, name and address, for example "C|城南变电所|...|".
        for (View v : phone.shownViews()) {
            if (v instanceof TextView && v.getParent() != null && isIn(v, list)) s.append(((TextView) v).getText()).append('|');
        }
        return s.toString();
    }

    /**
     * The walk starts at v itself, so a view counts as inside itself. It stops with false once the
     * parent is no longer a View, which is the case at the root.
     */
    private static boolean isIn(View v, View parent) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (p == parent) return true;
        return false;
    }

    /** A finger's touch down and up on the shown text (DialogX menus act on real touches only); the intent it starts. */
    private android.content.Intent finger(String what) {
        // The centre is taken in window coordinates, because the events are sent to the root view
        // and pass through normal hit testing from there.
        View v = phone.find(what);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share one down time and come 80 ms apart at the same point, which reads as a
        // single tap.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms lets posted click work run. The started intent is peeked, which does not
        // remove it, before settling.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.content.Intent started = shadowOf(phone.top()).peekNextStartedActivity();
        phone.settle();
        return started;
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void firstStationShownAndAddressTapOffersInstalledMapApps() {
        WatchingActivity w = station();
        String screen = phone.screen();
        // The first station in the server's list is the one shown without any choice being made.
        assertTrue(screen, screen.contains("\"城南变电所\""));
        assertEquals("上海市浦东新区示例路1号", text("addr"));
        // value grid: "a;b" values of measurement/gateway shown as b(a)unit
        assertTrue(screen, screen.contains("\"231.5 V\"") && screen.contains("\"48(2)\"") && screen.contains("\"3(0)\""));
        assertTrue(screen.contains("\"视频监控\"") && screen.contains("\"实时数据\""));
        // The chosen station id is kept both in static Consts and in preferences.
        assertEquals("S001", Consts.fSubid);
        assertEquals("S001", SharedPreferencesUtils.getParam(w, "fsubid", ""));

        phone.tap("toLocal");
        // With no map app installed, tapping the address shows the no-map tip.
        assertNotNull(phone.find(w.getString(R.string.no_map_tip)));
        phone.waitSeconds(2);
        // Installing the two packages in the shadow PackageManager makes them count as installed,
        // so each gets its own menu entry.
        for (String pkg : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(w.getPackageManager()).installPackage(info);
        }
        phone.tap("toLocal");
        // The third map option's package is not installed, so its entry is absent.
        assertNull(phone.find(w.getString(R.string.tengxun)));
        String baidu = finger(w.getString(R.string.baidu)).getDataString();
        // The destination holds the station's coordinates as stored, before any conversion.
        assertTrue(baidu, baidu.startsWith("baidumap://map/direction?destination=latlng:31.2304,121.4737|"));
        phone.tap("toLocal");
        String amap = finger(w.getString(R.string.gaode)).getDataString();
        // Baidu (BD-09) coordinates are converted for Amap: about 0.006 less in each
        assertTrue(amap, amap.contains("amapuri://route/plan/") && amap.contains("dlat=31.22434") && amap.contains("dlon=121.4671"));
    }

    @Test
    public void countValueWithoutSemicolonShownAsItIs() throws Exception {
        // The server is stopped before the data file is rewritten. The fifth arrayMap entry of the
        // first station (index 4) then gets "48" with no semicolon.
        server.stop();
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        d.getJSONArray("stations").getJSONObject(0).getJSONArray("arrayMap").getJSONObject(4).put("value", "48");
        Files.write(data.toPath(), d.toJSONString().getBytes(StandardCharsets.UTF_8));
        // Port 0 gives a new port, so the app's static server address is pointed at the new base
        // address.
        server = StandInServer.start(0, data);
        Consts.norralinIpAddress = server.baseAddress();

        station();
        String screen = phone.screen();
        // A value without a semicolon stays "48" rather than the b(a) form, while the other count
        // still reads "3(0)".
        assertTrue(screen, screen.contains("\"48\"") && screen.contains("\"3(0)\""));
    }

    @Test
    public void searchSortsFiltersByTypeAndTextAndPickReloadsStation() {
        WatchingActivity w = station();
        phone.tap("topbar_right_button");
        top(SearchActivity.class);
        // type 0 (the default): the server's order 城南, 滨江, Harbor sorted by letter
        assertEquals("B|滨江配电房|上海市徐汇区滨江路88号|C|城南变电所|上海市浦东新区示例路1号|H|Harbor Substation|12 Harbor Road|", listed());
        // The text filter matches a full spelling ("chengnan"), leading initials ("bjp") and
        // English names regardless of case ("harbor" finds "Harbor").
        phone.type("search_edit", "chengnan");
        assertEquals("C|城南变电所|上海市浦东新区示例路1号|", listed());
        phone.type("search_edit", "bjp");
        assertEquals("B|滨江配电房|上海市徐汇区滨江路88号|", listed());
        phone.type("search_edit", "harbor");
        assertEquals("H|Harbor Substation|12 Harbor Road|", listed());
        // Clearing the text lets the type filter below start from the whole list.
        phone.type("search_edit", "");

        phone.tap("topbar_right_button2");
        phone.tap("光伏电站");
        phone.waitSeconds(1);
        // Choosing the type stores "1", and the list reloads with only that type's station.
        assertEquals("1", Consts.fprojectType);
        assertEquals("G|工业园光伏电站|江苏省无锡市工业园区|", listed());
        phone.tap("工业园光伏电站");
        phone.waitSeconds(2);
        // Picking a station returns to the same monitoring instance, which reloads with S003 and
        // stores its id and name.
        assertEquals(w, phone.top());
        assertEquals("江苏省无锡市工业园区", text("addr"));
        assertEquals("S003", Consts.fSubid);
        assertEquals("S003", SharedPreferencesUtils.getParam(w, "fsubid", ""));
        assertEquals("工业园光伏电站", SharedPreferencesUtils.getParam(w, "fsubName", ""));
    }

    /** Pulls the screen down and lets go while the server is down; true when the pull's spinner is gone again. */
    private boolean pullEndsWhileServerIsDown() throws Exception {
        // The port is kept so the server restarts at the address the app already holds.
        int port = server.port();
        server.stop();
        android.view.ViewGroup layout = (android.view.ViewGroup) phone.find("refreshLayout");
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN at y=100, then MOVEs to 140, 300 and 500 at 50 ms steps, then UP at 250 ms: a
        // 400-pixel downward drag.
        int[] ys = {100, 140, 300, 500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, action, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, 100, 500, 0));
        // The layout's first child is the pull header, and VISIBLE means the drag started a
        // refresh.
        assertEquals("the pull started", View.VISIBLE, layout.getChildAt(0).getVisibility());
        phone.waitSeconds(1);
        // After one second the failed reload has shown the call_fail toast. The server is
        // restarted so later steps can reach it again.
        server = StandInServer.start(port, data);
        assertEquals(phone.app().getString(R.string.call_fail), ShadowToast.getTextOfLatestToast());
        return layout.getChildAt(0).getVisibility() == View.GONE;
    }

    @Test
    public void pullToRefreshEndsWhenTheReloadFails() throws Exception {
        station();
        assertTrue(pullEndsWhileServerIsDown());
        phone.back();
        MainActivity main = top(MainActivity.class);
        // The PV monitoring screen is started directly with clickId 102. The helper stops and
        // restarts the server again for this second check.
        main.startActivity(new android.content.Intent(main, WatchingActivityForPV.class).putExtra("clickId", 102));
        phone.waitSeconds(1);
        top(WatchingActivityForPV.class);
        assertTrue(pullEndsWhileServerIsDown());
    }

    @Test
    public void searchCancelledWithoutStationClosesMonitoring() {
        WatchingActivity w = station();
        // An empty station id means no station is chosen, so backing out of search must close
        // monitoring. Finishing or destroyed both count, depending on how far the lifecycle has
        // run.
        Consts.fSubid = "";
        phone.tap("topbar_right_button");
        phone.back();
        assertTrue(w.isFinishing() || w.isDestroyed());
    }

    @Test
    public void functionListOpensOneTabPerChildWebPagesAndVideoTabs() {
        WatchingActivity w = station();
        phone.tap("历史数据");
        ViewPagerActivity p = top(ViewPagerActivity.class);
        ViewPager pager = (ViewPager) phone.find("contentViewPager");
        // The history function opens three tabs, starting on the second one (index 1), and the
        // first tab is a web page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof WebviewFragment);
        String base = server.baseAddress() + "/fileVersion/v1/H5/";
        StringBuilder urls = new StringBuilder();
        // Collects the last URL loaded by each shown WebView, since more than one tab page can be
        // created.
        for (View v : phone.shownViews()) {
            if (v instanceof WebView) urls.append(shadowOf((WebView) v).getLastLoadedUrl()).append(' ');
        }
        assertTrue(urls.toString(), urls.toString().contains(base + "historyData.html") && urls.toString().contains(base + "realTimeData.html"));
        assertTrue(phone.screen().contains("\"城南变电所\""));
        // The server's page gets the stored token. After the same view loads another host, both
        // the token and the address come back empty.
        assertEquals(SharedPreferencesUtils.getParam(p, "accessToken", ""), MeterJobsTest.js(p, "getToken"));
        MeterJobsTest.web(p).loadUrl("https://elsewhere.example/x.html");
        assertEquals("", MeterJobsTest.js(p, "getToken"));
        assertEquals("", MeterJobsTest.js(p, "getIpAddress"));
        phone.back();

        phone.tap("视频监控");
        top(ViewPagerActivity.class);
        pager = (ViewPager) phone.find("contentViewPager");
        androidx.fragment.app.FragmentPagerAdapter tabs = (androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter();
        // The video function opens four tabs, starting at index 0, with one fragment class per tab
        // in a fixed order.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(4, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof VideoFragment && tabs.getItem(1) instanceof LechangeFragment
                && tabs.getItem(2) instanceof HKVideoFragment && tabs.getItem(3) instanceof RtspFragment);
    }
}
