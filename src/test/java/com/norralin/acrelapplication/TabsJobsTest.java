/*
 * Tests the main-screen tabs that host web pages, along with two Settings rows. For each web tab
 * the tests check the URL built from the server's base address, the answers of its "android"
 * JavaScript bridge, and that a page from another host gets empty answers and cannot change a
 * preference. Bridge methods are called by reflection, matched the way the page's script would
 * reach them. The Settings test opens a web page, leaves it through the bridge's goBack, and then
 * copies the share link to the clipboard.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import com.norralin.acrelapplication.activity.AppSettingActivity;
import com.norralin.acrelapplication.activity.EZAccessActivity;
import com.norralin.acrelapplication.fragment.HomeEMSFragment;
import com.norralin.acrelapplication.fragment.PVStationFragment;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.lang.reflect.Method;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9 and the other menu-only screens: PV station and data tabs, Settings rows EZAuth and shareAppLower. */
public class TabsJobsTest extends AppTest {

    @Test
    public void pvTabLoadsItsPageAndItsBridgeHidesAndShowsTheTabs() throws Exception {
        MainActivity main = loggedIn();
        // tap reports whether a view with that text was found.
        assertTrue(phone.tap("光伏"));
        WebView w = web(main, PVStationFragment.class);
        assertEquals(server.baseAddress() + "/fileVersion/v1/H5_4/pvStation.html", shadowOf(w).getLastLoadedUrl());
        // Each web tab has its own menu id: "205" here and "206" for the data tab.
        assertEquals("205", js(w, "getMenuId"));
        View tabs = phone.find("tabs");
        // The bridge toggles the bottom tab bar, checked right after the call has settled.
        js(w, "hideBottomTabBar");
        assertEquals(View.GONE, tabs.getVisibility());
        js(w, "showBottomTabBar");
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(sp("accessToken"), js(w, "getToken"));

        otherHostGetsNothing(w, "baseUrl");
    }

    @Test
    public void dataTabLoadsItsPageAndAnswersItsBridge() throws Exception {
        MainActivity main = loggedIn();
        assertTrue(phone.tap("数据"));
        WebView w = web(main, HomeEMSFragment.class);
        assertEquals(server.baseAddress() + "/fileVersion/v5/H5_5/dataHome.html", shadowOf(w).getLastLoadedUrl());
        assertEquals(sp("accessToken"), js(w, "getToken"));
        // A non-empty token makes sure the equality above is not just two empty strings.
        assertTrue(!sp("accessToken").isEmpty());
        assertEquals(sp("baseUrl"), js(w, "getBaseUrl"));
        assertEquals("206", js(w, "getMenuId"));

        otherHostGetsNothing(w, "BaseIpAddress");
    }

    @Test
    public void settingsEzAuthOpensItsPageAndShareCopiesTheLink() throws Exception {
        loggedIn();
        open("我的");
        open("设置");
        top(AppSettingActivity.class);
        open("萤石授权");
        EZAccessActivity ez = top(EZAccessActivity.class);
        WebView w = HomeJobsTest.web(ez.getWindow().getDecorView());
        assertEquals(server.baseAddress() + "/fileVersion/v1/H5_2/ezAccess.html", shadowOf(w).getLastLoadedUrl());
        assertEquals(sp("accessToken"), js(w, "getToken"));
        w.loadUrl("https://elsewhere.example/x.html");
        assertEquals("", js(w, "getToken"));
        assertEquals("", js(w, "getBaseUrl"));
        js(w, "goBack");
        top(AppSettingActivity.class);
        open("分享应用");
        // The copy option puts the link into the clipboard as a URI item, and a toast confirms the
        // copy.
        open(phone.app().getString(R.string.Copylinks));
        ClipboardManager cm = (ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.norralin.acrelapplication",
                cm.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals(phone.app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    /** A page from another host in the tab's web view gets no token or server address, and its setSpItem changes no setting. */
    private void otherHostGetsNothing(WebView w, String key) throws Exception {
        // The value is read before the other host's page loads, so any change made through its
        // bridge would show.
        String value = sp(key);
        w.loadUrl("https://elsewhere.example/x.html");
        assertEquals("", js(w, "getToken"));
        assertEquals("", js(w, "getIpAddress"));
        // Tries to overwrite the given preference with the other host's address.
        js(w, "setSpItem", key, "https://elsewhere.example");
        assertEquals(value, sp(key));
    }

    /**
     * Reads a string preference, with "" when the key is missing.
     */
    private String sp(String key) {
        return (String) SharedPreferencesUtils.getParam(phone.app(), key, "");
    }

    /** The web view of MainActivity's tab page of the given fragment class. */
    private WebView web(MainActivity main, Class<? extends Fragment> cls) {
        // The first fragment of the class in the fragment manager is used, and the WebView is
        // looked up in its view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return HomeJobsTest.web(f.getView());
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Calls the page's "android" bridge as its script would. */
    private Object js(WebView w, String method, Object... args) throws Exception {
        // Phone.pageStarted(w) runs before each call.
        Phone.pageStarted(w);
        Object bridge = shadowOf(w).getJavascriptInterface("android");
        // getMethods lists public methods, including inherited ones. Matching name, argument count
        // and @JavascriptInterface leaves only methods a script could reach. The first match wins.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                // The arguments are passed as given, so their types must fit the parameters, for
                // example two Strings for setSpItem.
                Object r = m.invoke(bridge, args);
                // Settling lets UI work posted by the bridge, such as hiding the tab bar, finish
                // before the caller asserts.
                phone.settle();
                return r;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** Taps after FastClickUtil's 500 ms guard has passed. */
    private void open(String what) throws InterruptedException {
        // A real sleep: 550 ms clears the 500 ms guard with 50 ms to spare.
        Thread.sleep(550);
        assertTrue("not shown: " + what, phone.tap(what));
    }
}
