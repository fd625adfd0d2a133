/*
 * Drives the trace screen through the simulated phone, from a started task trace to its upload,
 * its history road and its per-manufacturer guide. track() is the shared way in: it switches
 * location on, logs in, starts a trace for task T-9 from the task page and opens the trace screen
 * by its float button. pick() turns the date pickers of the road query, and traces() reads the
 * uploaded traces back from the server's data file. Other tests check that leaving the screen
 * stops locating, that a reopened screen stops the receiver registered earlier, and that the
 * query's default start follows the local day across time zones.
 */
package com.norralin.acrelapplication;

import static com.norralin.acrelapplication.MeterJobsTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norralin.acrelapplication.activity.SelectTraceActivity;
import com.norralin.acrelapplication.activity.ShowRoadActivity;
import com.norralin.acrelapplication.activity.ToDoListActivity;
import com.norralin.acrelapplication.activity.TracePermissionActivity;
import com.norralin.acrelapplication.activity.TrackActivity;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J23: the trace screen (start/stop, upload), the history road (24 h cap, polyline, none) and the per-brand guide. */
public class TraceJobsTest extends AppTest {

    @Before
    public void noScreenReceiverFromAnEarlierTest() {
        // A static that outlives a test here, as AppTest resets the others: a new process starts without it.
        ReflectionHelpers.setStaticField(TrackActivity.class, "trackReceiver", null);
    }

    /** From the start to the task page, whose trace shows the float ball that opens the trace screen. */
    TrackActivity track() {
        // Location is switched on before anything starts, so the fix() calls below can feed
        // positions to the running trace.
        TaskJobsTest.gpsOn(phone.app());
        loggedIn();
        phone.tap("待办任务");
        // The to-do screen opens the task page first, and settle() lets that activity start before
        // the trace is started on it with task number T-9, the number the upload test later reads
        // back as fTasknumber.
        js(top(ToDoListActivity.class), "goToIn");
        phone.settle();
        js(phone.top(), "startTrace", "T-9");
        phone.settle();
        // The trace only exists once started, so the float ball opening the trace screen is tapped
        // last.
        phone.tap("floatBtn");
        return top(TrackActivity.class);
    }

    JSONArray traces() throws Exception {
        // Uploads are checked in the data file the server was started on rather than on screen;
        // the whole file is read as UTF-8 and only its traces array is returned.
        return JSON.parseObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray("traces");
    }

    /** Taps a date button, turns the picker's wheels as given (field index -> value) and taps OK. */
    void pick(String button, int[]... wheels) {
        phone.tap(button);
        // Pickers are gathered in the order the phone lists its shown views, and each wheel's
        // first number indexes that list, so {3, 5} sets the fourth picker to 5; wheels not given
        // keep the value they show.
        List<NumberPicker> pickers = new ArrayList<>();
        for (View v : phone.shownViews()) if (v instanceof NumberPicker) pickers.add((NumberPicker) v);
        for (int[] w : wheels) pickers.get(w[0]).setValue(w[1]);
        // OK is found by the platform's own label for it, so the lookup works in any app language.
        phone.tap(phone.app().getString(android.R.string.ok));
    }

    @Test
    public void trackStopsAndStartsWithUploadsAndTheRoadDrawsGatheredPointsWithin24Hours() throws Exception {
        // A freshly started trace leaves the button offering to stop.
        TrackActivity track = track();
        Button sos = track.findViewById(R.id.startOrStop);
        assertEquals(track.getString(R.string.stopService), sos.getText().toString());
        // Three fixes 0.01 degrees apart, (31.20, 121.50), (31.21, 121.51) and (31.22, 121.52),
        // each followed by a 6 second wait, give the road query points from this very minute.
        for (int i = 0; i < 3; i++) {
            TaskJobsTest.fix(phone.app(), 31.20 + i / 100.0, 121.50 + i / 100.0);
            phone.waitSeconds(6);
        }

        // Stopping flips the button to start, stores startTrace as false and uploads exactly one
        // trace; the default passed is true, so a missing key would fail the check.
        phone.tap("startOrStop");
        phone.waitSeconds(1);
        assertEquals(track.getString(R.string.startService), sos.getText().toString());
        assertEquals(false, SharedPreferencesUtils.getParam(track, "startTrace", true));
        JSONArray traces = traces();
        assertEquals(1, traces.size());
        assertEquals("T-9", traces.getJSONObject(0).getString("fTasknumber"));
        phone.waitSeconds(1);
        // Restarting flips the button back and stores true, checked against a false default for
        // the same reason.
        phone.tap("startOrStop");
        assertEquals(track.getString(R.string.stopService), sos.getText().toString());
        assertEquals(true, SharedPreferencesUtils.getParam(track, "startTrace", false));

        phone.tap("queryLine");
        ShowRoadActivity road = top(ShowRoadActivity.class);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Only the year moves back here, so the start lies a year before the chosen end; the query
        // must refuse a range over 24 hours with the time tip and draw no polyline.
        pick("start_time", new int[]{0, now.get(Calendar.YEAR) - 1});
        // 24 h after the start picked below, so the points of this very minute lie inside.
        pick("end_time", new int[]{0, tomorrow.get(Calendar.YEAR)}, new int[]{1, tomorrow.get(Calendar.MONTH) + 1},
                new int[]{2, tomorrow.get(Calendar.DAY_OF_MONTH)}, new int[]{3, Math.max(0, hour - 1)}, new int[]{4, 0});
        phone.tap(road.getString(R.string.certain));
        assertEquals(road.getString(R.string.time_tip), ShadowToast.getTextOfLatestToast());
        assertNull(road.polylineOverlay);

        // The start now moves to this year at the hour before the current one, exactly 24 hours
        // before the end: at 10:xx that is today 09:00 to tomorrow 09:00. At midnight Math.max
        // keeps both at 00:00, which still spans 24 hours and contains the current minute.
        pick("start_time", new int[]{0, now.get(Calendar.YEAR)}, new int[]{3, Math.max(0, hour - 1)}, new int[]{4, 0});
        phone.tap(road.getString(R.string.certain));
        assertNotNull("the gathered points are drawn", road.polylineOverlay);

        // Both years set to 2011 keep the span at 24 hours but hold no points, so the query
        // answers with the no-line toast.
        pick("start_time", new int[]{0, 2011});
        pick("end_time", new int[]{0, 2011});
        phone.tap(road.getString(R.string.certain));
        assertEquals(road.getString(R.string.query_no_line), ShadowToast.getTextOfLatestToast());
    }

    int trackReceivers() {
        int n = 0;
        // Counts registered receivers of the TrackReceiver type through Robolectric's shadow
        // application, so the test can see one being unregistered.
        for (ShadowApplication.Wrapper w : shadowOf(phone.app()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof TrackReceiver) n++;
        }
        return n;
    }

    @Test
    public void leftTraceScreenStopsLocatingAndAReopenedOneStopsTheTraceStartedThere() {
        track();
        phone.tap("startOrStop");
        phone.waitSeconds(1);
        phone.tap("startOrStop");
        // Tapping start again raises a dialog, and its negative button is taken before the
        // listeners are counted.
        phone.tap("btn_selectNegative");
        LocationManager lm = (LocationManager) phone.app().getSystemService(Context.LOCATION_SERVICE);
        int locating = shadowOf(lm).getLocationUpdateListeners().size();
        // Leaving the screen must remove exactly one location update listener, the screen's own.
        phone.back();
        assertEquals(locating - 1, shadowOf(lm).getLocationUpdateListeners().size());

        // The reopened screen has not started the trace itself, so the one TrackReceiver fewer
        // after tapping stop is the receiver registered by the earlier screen.
        phone.tap("floatBtn");
        top(TrackActivity.class);
        int registered = trackReceivers();
        phone.tap("startOrStop");
        phone.waitSeconds(1);
        assertEquals(registered - 1, trackReceivers());
    }

    @Test
    public void traceQueryStartsAtTodaysLocalMidnightWhereTheLocalDayIsNotTheUtcDay() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Chooses a zone whose date differs from UTC's: from UTC 12:00 on, Etc/GMT-13 (UTC+13) is
        // already on the next day, e.g. 14:00 becomes 03:00; before noon, Etc/GMT+12 (UTC-12) is
        // still on the previous day, e.g. 05:00 becomes 17:00.
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour >= 12 ? "Etc/GMT-13" : "Etc/GMT+12"));
        try {
            MainActivity main = loggedIn();
            main.startActivity(new Intent(main, SelectTraceActivity.class));
            phone.settle();
            top(SelectTraceActivity.class);
            // The date is formatted under the new default zone, so the button must show midnight
            // of the local day, not of the UTC day.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            assertEquals(today + " 00:00", ((Button) phone.find("start_time")).getText().toString());
        } finally {
            // The default zone is JVM-wide, so it is restored for the tests that follow.
            TimeZone.setDefault(zone);
        }
    }

    String shown(TracePermissionActivity guide, int id) {
        TextView t = guide.findViewById(id);
        // Returns null for a view that is not shown, so assertNull below means the guide hides
        // that step.
        return t.isShown() ? t.getText().toString() : null;
    }

    @Test
    public void tracePermissionShowsTheBrandsGuideAndItsButtonsOpenSettings() {
        // The guide picks its text by Build.MANUFACTURER, which ShadowBuild sets before the guide
        // opens.
        ShadowBuild.setManufacturer("Xiaomi");
        TrackActivity track = track();
        phone.tap("topbar_right_button3");
        TracePermissionActivity guide = top(TracePermissionActivity.class);
        assertTrue(shown(guide, R.id.text4).contains("自启动管理"));
        assertNotNull(shown(guide, R.id.text5));
        // Only the log entries added after this size are joined, so the settings actions checked
        // come from the two taps below.
        int before = phone.log.size();
        phone.tap("openOp");
        phone.tap(guide.getString(R.string.label_quick_setting_allow_auto_start));
        String fired = String.join("\n", phone.log.subList(before, phone.log.size()));
        assertTrue(fired, fired.contains("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"));
        assertTrue(fired, fired.contains("android.settings.APPLICATION_DETAILS_SETTINGS"));

        phone.back();
        // A second manufacturer's guide has four steps, which leaves the fifth text hidden.
        ShadowBuild.setManufacturer("HUAWEI");
        phone.tap("topbar_right_button3");
        guide = top(TracePermissionActivity.class);
        assertTrue(shown(guide, R.id.text1).contains("手机管家"));
        assertNull("four steps", shown(guide, R.id.text5));
        phone.back();
        // A manufacturer the guide has no pictures for gets the first text only.
        ShadowBuild.setManufacturer("unknown");
        phone.tap("topbar_right_button3");
        guide = top(TracePermissionActivity.class);
        assertTrue(shown(guide, R.id.text1).contains("没有图文教程"));
        assertNull(shown(guide, R.id.text2));
        phone.back();
        // Back from the guide must return to the same trace screen instance, not a new one.
        assertEquals(track, phone.top());
    }
}
