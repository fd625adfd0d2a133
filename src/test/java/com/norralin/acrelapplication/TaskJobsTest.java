/*
 * Tests the to-do and patrol-record screens. Each is a WebView page driven through its "android"
 * bridge with MeterJobsTest's js, url and web helpers. The tests check which page each screen
 * loads, what the bridge returns, moving between screens through bridge calls, and that pages from
 * another host get empty answers and set no preference. Tracing started from the task pages is
 * followed through the location permission prompt, the floating button and stopTrace, and the
 * uploaded trace is read back from the server's data file. The static location helpers are
 * package-visible so other tests can reuse them.
 */
package com.norralin.acrelapplication;

import static com.norralin.acrelapplication.MeterJobsTest.js;
import static com.norralin.acrelapplication.MeterJobsTest.url;
import static com.norralin.acrelapplication.MeterJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norralin.acrelapplication.activity.PatrolRecordActivity;
import com.norralin.acrelapplication.activity.PatrolRecordActivityIn;
import com.norralin.acrelapplication.activity.ShowRoadActivity;
import com.norralin.acrelapplication.activity.TimeAxisActivity;
import com.norralin.acrelapplication.activity.ToDoListActivity;
import com.norralin.acrelapplication.activity.ToDoListActivityIn;
import com.norralin.acrelapplication.activity.TrackActivity;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.nio.file.Files;
import org.junit.Test;

/** J22: to-do tasks (home 347), task detail, time axis, patrol records (home 348); tracing from the task page. */
public class TaskJobsTest extends AppTest {

    String page(String name) {
        return server.baseAddress() + "/fileVersion/v1/H5_2/" + name;
    }

    /**
     * Returns Object because some preferences here are booleans. A missing key gives "".
     */
    Object sp(String key) {
        return SharedPreferencesUtils.getParam(phone.app(), key, "");
    }

    /**
     * Logs in, opens the to-do list, checks its page, and calls the page's goToIn bridge method to
     * open the task detail.
     */
    ToDoListActivityIn taskDetail() {
        loggedIn();
        phone.tap("待办任务");
        ToDoListActivity list = top(ToDoListActivity.class);
        assertEquals(page("todoItems.html"), url(list));
        js(list, "goToIn");
        phone.settle();
        return top(ToDoListActivityIn.class);
    }

    @Test
    public void toDoListOpensTaskDetailAndTimeAxisWithTheirPagesAndBridge() {
        ToDoListActivityIn detail = taskDetail();
        assertEquals(page("missionDetail.html"), url(detail));
        assertEquals(sp("accessToken"), js(detail, "getToken"));
        // getTrackOpen answers "false" while no trace is running.
        assertEquals("1", js(detail, "getUserid"));
        assertEquals("1", js(detail, "getTrackUse"));
        assertEquals("1", js(detail, "getTaskSignIn"));
        assertEquals("false", js(detail, "getTrackOpen"));
        js(detail, "goToInAxis");
        phone.settle();
        TimeAxisActivity axis = top(TimeAxisActivity.class);
        assertEquals(page("missionTimeAxis.html"), url(axis));
        assertEquals("1", js(axis, "getTrackUse"));

        // a page from another host gets no token and sets no preference
        for (Activity a : new Activity[]{axis, detail}) {
            MeterJobsTest.otherHostGetsNoToken(a);
            // "T-1" was never stored, so it must still read "" after the other host tries to set
            // it.
            js(a, "setSPItem", "T-1", "[1]");
            assertEquals("", sp("T-1"));
            js(a, "goBack");
            phone.settle();
        }
        // the list's page from another host gets no token and changes no setting
        ToDoListActivity list = top(ToDoListActivity.class);
        assertEquals(sp("accessToken"), js(list, "getToken"));
        Object ip = sp("BaseIpAddress");
        web(list).loadUrl("https://elsewhere.example/x.html");
        assertEquals("", js(list, "getToken"));
        assertEquals("", js(list, "getIpAddress"));
        js(list, "setSPItem", "BaseIpAddress", "https://elsewhere.example");
        assertEquals(ip, sp("BaseIpAddress"));
    }

    @Test
    public void patrolRecordOpensRecordDetailWhoseTraceOpensTheRoad() {
        loggedIn();
        phone.tap("巡检记录");
        PatrolRecordActivity records = top(PatrolRecordActivity.class);
        assertEquals(page("patrolRecord.html"), url(records));
        js(records, "goToIn");
        phone.settle();
        PatrolRecordActivityIn record = top(PatrolRecordActivityIn.class);
        assertEquals(page("missionDetailForRecord.html"), url(record));
        assertEquals("1", js(record, "getTrackUse"));
        assertEquals("1", js(record, "getTaskSignIn"));
        // The user id and the start and end times in milliseconds, one hour apart (1700003600000 -
        // 1700000000000 = 3600000), reach ShowRoadActivity's intent unchanged.
        js(record, "showThisTrace", "1", 1700000000000L, 1700003600000L);
        phone.settle();
        ShowRoadActivity road = top(ShowRoadActivity.class);
        assertEquals(1700000000000L, road.getIntent().getLongExtra("startTime", 0));
        assertEquals(1700003600000L, road.getIntent().getLongExtra("endTime", 0));

        // pages from another host get no token
        phone.back();
        assertEquals(sp("accessToken"), js(record, "getToken"));
        web(record).loadUrl("https://elsewhere.example/x.html");
        assertEquals("", js(record, "getToken"));
        assertEquals("", js(record, "getIpAddress"));
        // goBack closes the record, so the records list can be checked next.
        js(record, "goBack");
        phone.settle();
        assertEquals(sp("accessToken"), js(records, "getToken"));
        web(records).loadUrl("https://elsewhere.example/x.html");
        assertEquals("", js(records, "getToken"));
        assertEquals("", js(records, "getIpAddress"));
    }

    @Test
    public void traceStartedBeforeLocationIsAllowedStartsWhenTheUserAllowsIt() {
        ToDoListActivityIn detail = taskDetail();
        // GPS is enabled but location permission is not yet granted, so startTrace must first ask
        // for it.
        shadowOf((LocationManager) phone.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        js(detail, "startTrace", "T-7");
        phone.settle();
        // Granting the pending request lets the trace start, which is recorded as startTrace true.
        assertTrue(phone.answerPermissions(true));
        assertEquals(true, SharedPreferencesUtils.getParam(phone.app(), "startTrace", false));
        js(detail, "stopTrace");
        phone.waitSeconds(2);
        // The default is true, so a missing key would fail this check rather than pass.
        assertEquals(false, SharedPreferencesUtils.getParam(phone.app(), "startTrace", true));

        // Permissions are refused again so the same prompt-then-start flow can be checked from the
        // time axis screen.
        shadowOf((Application) phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        js(detail, "goToInAxis");
        phone.settle();
        TimeAxisActivity axis = top(TimeAxisActivity.class);
        js(axis, "startTrace", "T-7");
        phone.settle();
        assertTrue(phone.answerPermissions(true));
        assertEquals(true, SharedPreferencesUtils.getParam(phone.app(), "startTrace", false));
    }

    /** The page's file input on this screen while the camera is refused: what the page is handed. */
    Object fileInputWithCameraRefused(Activity a) {
        Object[] handed = new Object[1];
        // A null value is stored as the string "null". That separates "handed null" from "never
        // called", where the slot stays null.
        ValueCallback<Uri[]> callback = value -> handed[0] = value == null ? "null" : value;
        // The chooser is opened directly on the web view's chrome client, with no file chooser
        // parameters.
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), callback, null);
        phone.settle();
        // Refuses the camera prompt that the file input raises.
        assertTrue(phone.answerPermissions(false));
        return handed[0];
    }

    @Test
    public void fileInputOfTaskPagesIsAnsweredWhenTheCameraIsRefused() {
        ToDoListActivityIn detail = taskDetail();
        assertEquals("null", fileInputWithCameraRefused(detail));
        js(detail, "goToInAxis");
        phone.settle();
        assertEquals("null", fileInputWithCameraRefused(top(TimeAxisActivity.class)));
    }

    /**
     * Grants both location permissions and enables the GPS provider.
     */
    static void gpsOn(Context app) {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Simulates one GPS location with 5 m accuracy, stamped with the current time.
     */
    static void fix(Context app, double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * The server's data file holds the uploaded traces under "traces", read after stopTrace to
     * check the upload.
     */
    JSONArray traces() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray("traces");
    }

    @Test
    public void startTraceShowsFloatButtonThatOpensTrackStopRemovesItAndUploadsTheTrace() throws Exception {
        ToDoListActivityIn detail = taskDetail();
        gpsOn(phone.app());
        assertNull("no ball before a trace", detail.findViewById(R.id.floatBtn));

        // Starting a trace stores the task number, the showBall and startTrace flags and a start
        // time. getTrackOpen then answers "true".
        js(detail, "startTrace", "T-7");
        phone.settle();
        assertEquals("T-7", sp("taskNum"));
        assertEquals(true, SharedPreferencesUtils.getParam(phone.app(), "showBall", false));
        assertEquals(true, SharedPreferencesUtils.getParam(phone.app(), "startTrace", false));
        String started = (String) sp("traceStartTime");
        assertFalse(started.isEmpty());
        assertEquals("true", js(detail, "getTrackOpen"));
        // One location is simulated, and a second of waiting lets the app receive it.
        fix(phone.app(), 31.2, 121.5);
        phone.waitSeconds(1);

        // The floating button, on both the detail and the time axis screens, opens TrackActivity.
        // Two backs then leave Track and the axis, returning to the detail.
        assertNotNull(detail.findViewById(R.id.floatBtn));
        phone.tap("floatBtn");
        top(TrackActivity.class);
        phone.back();
        js(detail, "goToInAxis");
        phone.settle();
        top(TimeAxisActivity.class);
        phone.tap("floatBtn");
        top(TrackActivity.class);
        phone.back();
        phone.back();
        assertEquals(detail, phone.top());

        // Stopping removes the button and clears the task number and both flags.
        js(detail, "stopTrace");
        phone.waitSeconds(2);
        assertNull(detail.findViewById(R.id.floatBtn));
        assertEquals("", sp("taskNum"));
        assertEquals(false, SharedPreferencesUtils.getParam(phone.app(), "showBall", false));
        assertEquals(false, SharedPreferencesUtils.getParam(phone.app(), "startTrace", true));
        JSONArray traces = traces();
        assertEquals(1, traces.size());
        JSONObject t = traces.getJSONObject(0);
        assertEquals(started, t.getString("fTrackstarttime"));
        assertEquals("1", t.getString("fUserid"));
        assertEquals(server.baseAddress().substring("http://".length()), t.getString("fProjectip"));
        assertEquals("", sp("traceStartTime"));
    }
}
