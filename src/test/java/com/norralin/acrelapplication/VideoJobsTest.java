/*
 * Opens a station's video tabs through the simulated phone against the test server and checks the
 * screens they lead to. videoTab() walks from login to the station monitoring screen and one named
 * tab, and text() reads the label of a found view. Several tests rewrite the server's JSON data
 * file, restart the server on it and point the app's base address at the new port. emptyLists()
 * and tapTabAndLeaveBeforeTheReply() set up lists that answer empty or only after the screen is
 * destroyed. The tests check listed cameras, play button labels, the extras handed to playback,
 * live and player screens, and that late or abandoned replies leave the screen working.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norralin.acrelapplication.activity.UserReportActivity;
import com.norralin.acrelapplication.activity.VideoActivity;
import com.norralin.acrelapplication.activity.VideoPlayerActivity;
import com.norralin.acrelapplication.activity.ViewPagerActivity;
import com.norralin.acrelapplication.activity.WatchingActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.ezviz.realplay.EZRealPlayActivity;
import com.norralin.acrelapplication.ezviz.remoteplayback.EZPlayBackListActivity;
import com.norralin.acrelapplication.hkvideo.PlaybackActivity;
import com.norralin.acrelapplication.hkvideo.PreviewActivity;
import com.norralin.acrelapplication.lechange.MediaPlayActivity;
import com.norralin.acrelapplication.lechange.RecordListActivity;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import server.StandInServer;

/** J20: the video tabs of a station (EZVIZ, Lechange, Hikvision, RTSP) and the EZVIZ screen pages open. */
public class VideoJobsTest extends AppTest {

    /** From the start to home item 345, first station, then the function tab of this name. */
    private void videoTab(String tab) {
        loggedIn();
        // The negative button closes the dialog that comes up after login, before the station
        // monitoring item can be tapped.
        phone.tap("btn_selectNegative");
        phone.tap("变电所监控");
        // The two second waits let the station screen and then the tab's list be answered before
        // anything is looked up.
        phone.waitSeconds(2);
        top(WatchingActivity.class);
        phone.tap(tab);
        phone.waitSeconds(2);
    }

    private String text(String what) {
        // The cast works for buttons too, since Button is a TextView, which is how play_btn's
        // label is read.
        return ((TextView) phone.find(what)).getText().toString();
    }

    @Test
    public void ezvizTabPlaysCameraAndOpensPlaybackListAndLiveView() {
        videoTab("萤石视频");
        Activity tabs = phone.top();
        assertNotNull(phone.find("城南变电所 1#摄像头"));
        // Tapping play turns the button's label into the stop-play string, which shows playback
        // has started.
        phone.tap("play_btn");
        assertEquals(tabs.getString(R.string.string_stop_play), text("play_btn"));

        phone.tap("playback_btn");
        phone.waitSeconds(1);
        EZPlayBackListActivity list = top(EZPlayBackListActivity.class);
        // The playback list receives the device serial from the station's data and a query date,
        // both read back from its intent.
        assertEquals("DS001", ((EZDeviceInfo) list.getIntent().getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO")).getDeviceSerial());
        assertNotNull(list.getIntent().getSerializableExtra("queryDate"));
        phone.back();
        phone.tap("say_btn");
        phone.waitSeconds(1);
        EZRealPlayActivity live = top(EZRealPlayActivity.class);
        // The live screen receives the camera info, with camera number 1.
        assertEquals(1, ((EZCameraInfo) live.getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO")).getCameraNo());
    }

    @Test
    public void pageVideoWatchListsThatStationsCamerasOrTellsNoAccount() throws Exception {
        // S002 without an EZVIZ account: getYsProperty answers 471 without data
        server.stop();
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        // Removing the second station's ys entry leaves S002 with no account for this tab.
        d.getJSONArray("stations").getJSONObject(1).remove("ys");
        Files.write(data.toPath(), d.toJSONString().getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
        Consts.norralinIpAddress = server.baseAddress();

        loggedIn();
        phone.tap("btn_selectNegative");
        phone.tap("用户报告");
        UserReportActivity page = top(UserReportActivity.class);
        Object bridge = null;
        for (View v : phone.shownViews()) {
            // Only a WebView in this activity's own window counts, so the bridge is taken from the
            // report page and not from another window; with no such view, bridge stays null and
            // the invoke below fails.
            if (v instanceof WebView && v.getRootView() == page.getWindow().getDecorView()) {
                Phone.pageStarted((WebView) v);
                bridge = shadowOf((WebView) v).getJavascriptInterface("android");
            }
        }
        // The bridge is held only as Object, so videoWatch is called by reflection with the
        // station id.
        bridge.getClass().getMethod("videoWatch", String.class).invoke(bridge, "S001");
        phone.waitSeconds(2);
        top(VideoActivity.class);
        assertNotNull(phone.find("城南变电所 1#摄像头"));
        phone.tap("play_btn");
        assertEquals(page.getString(R.string.string_stop_play), text("play_btn"));
        phone.back();

        bridge.getClass().getMethod("videoWatch", String.class).invoke(bridge, "S002");
        phone.waitSeconds(2);
        top(VideoActivity.class);
        // Without an account there is no play button, only the appkey failure message.
        assertNull(phone.find("play_btn"));
        assertNotNull(phone.find(page.getString(R.string.appkey_fail)));
    }

    @Test
    public void ezvizRowReusedForAnotherCameraStartsOverStopped() throws Exception {
        server.stop();
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        JSONArray videos = d.getJSONArray("stations").getJSONObject(0).getJSONArray("videos");
        // Seven copies of the first camera, named 2# to 8#, give eight rows, more than one screen,
        // so the RecyclerView reuses rows while scrolling.
        for (int i = 2; i <= 8; i++) {
            JSONObject v = (JSONObject) videos.getJSONObject(0).clone();
            videos.add(v.fluentPut("fVideoname", "城南变电所 " + i + "#摄像头"));
        }
        Files.write(data.toPath(), d.toJSONString().getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
        Consts.norralinIpAddress = server.baseAddress();

        videoTab("萤石视频");
        String stop = phone.top().getString(R.string.string_stop_play);
        phone.tap("play_btn");
        assertEquals(stop, text("play_btn"));
        // The list is the name view's grandparent, which ties this lookup to the row layout's
        // nesting.
        RecyclerView list = (RecyclerView) phone.find("城南变电所 1#摄像头").getParent().getParent();
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, 100);
            // Idling the main looper after each 100 pixel scroll lets rows be laid out and bound
            // before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int r = 0; r < list.getChildCount(); r++) {
                View row = list.getChildAt(r);
                String name = ((TextView) row.findViewById(R.id.video_name)).getText().toString();
                // Any row not showing camera 1 must not carry the stop label, so a row reused from
                // the playing camera has to start over stopped; the row name is the failure
                // message.
                if (!name.startsWith("城南变电所 1#")) assertNotEquals(name, stop, ((TextView) row.findViewById(R.id.play_btn)).getText().toString());
            }
        }
    }

    @Test
    public void videoTabsLeftBeforeTheirListArrivesKeepTheScreen() {
        videoTab("萤石视频");
        ViewPager pager = (ViewPager) phone.find("contentViewPager");
        // the RTSP tab's page is made and dropped again before its list arrives
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(1, false);
        phone.settle();
        // so is the EZVIZ tab's page
        pager.setCurrentItem(3, false);
        phone.settle();
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(3, false);
        phone.settle();
        // The screen must still be on top with a row of the RTSP list, showing that the late
        // replies to dropped pages were ignored.
        top(ViewPagerActivity.class);
        assertNotNull(phone.find("城南变电所 配电室"));
    }

    @Test
    public void ezvizTabResumedWhileItsListLoadsShowsTheListWhenItArrives() throws Exception {
        videoTab("萤石视频");
        ViewPager pager = (ViewPager) phone.find("contentViewPager");
        pager.setCurrentItem(2, false);
        phone.settle();
        // the EZVIZ page is made again; once its key check is answered the list is on its way
        pager.setCurrentItem(0, false);
        // The loading dialog shown for the re-made page is remembered, and main looper tasks then
        // run one at a time until a different dialog is the latest or 10 seconds pass. This stops
        // the test after the key check answers but before the list does; sleeping while idle lets
        // the background replies post.
        Dialog loading = ShadowDialog.getLatestDialog();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() == loading && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
        // meanwhile the user looks at the next tab and comes back
        pager.setCurrentItem(1, false);
        // Leaving and coming back while the list is still on its way must still end with the
        // camera row shown once everything settles.
        pager.setCurrentItem(0, false);
        phone.settle();
        assertNotNull(phone.find("城南变电所 1#摄像头"));
    }

    @Test
    public void rtspTabOpensPlayerWithTheServersStreamUrl() {
        videoTab("RTSP视频");
        phone.tap("RTSP视频");
        assertNotNull(phone.find("城南变电所 配电室"));
        phone.tap("say_btn");
        VideoPlayerActivity player = top(VideoPlayerActivity.class);
        assertEquals("城南变电所 配电室", player.getIntent().getStringExtra("titleName"));
        // The player gets the station's stream URL from the server data and shows it on screen.
        assertEquals("rtsp://127.0.0.1:8554/S001/ch1", player.getIntent().getStringExtra("videoUrl"));
        assertNotNull(phone.find("rtsp://127.0.0.1:8554/S001/ch1"));
    }

    @Test
    public void rtspPlayerPlaysAgainWhenTheUserComesBackToIt() {
        videoTab("RTSP视频");
        phone.tap("RTSP视频");
        phone.tap("say_btn");
        top(VideoPlayerActivity.class);
        // a notification opened over the player, then back to it
        phone.push("{\"pushType\":\"workorder\",\"fWorkOrderId\":\"77\",\"title\":\"Order\",\"content\":\"Order 77\"}");
        phone.openNotification();
        phone.back();
        top(VideoPlayerActivity.class);
        assertNotNull(phone.find("rtsp://127.0.0.1:8554/S001/ch1"));
    }

    @Test
    public void hikTabPreviewPlaysAndPlaybackListsTheDaysClips() {
        videoTab("海康视频");
        phone.tap("海康视频");
        assertNotNull(phone.find("城南变电所 高压室"));
        phone.tap("list_device_livevideo");
        phone.waitSeconds(2);
        PreviewActivity preview = top(PreviewActivity.class);
        // The preview receives the camera's index code, and its texture view keeps the screen on.
        assertEquals("HK-S001-01", preview.getIntent().getStringExtra("cameraIndexCode"));
        assertTrue(phone.find("texture_view").getKeepScreenOn());
        assertNull(phone.find("result_hint_text"));
        phone.back();

        phone.tap("list_device_localvideo");
        phone.waitSeconds(2);
        top(PlaybackActivity.class);
        assertNotNull(phone.find("08:00-12:00"));
        assertNotNull(phone.find("13:30-18:00"));
        // the first clip plays: the position shown comes from the player's on-screen time
        assertEquals("12:00:00", text("end_time_tv"));
        assertTrue(text("begin_time_tv"), text("begin_time_tv").startsWith("08:00:0"));
        assertTrue(phone.find("texture_view").getKeepScreenOn());
        phone.tap("realplay_play_btn");
        assertEquals("08:00:00", text("begin_time_tv"));
    }

    /** Taps a button in the Lechange list row of this channel name (rows come in the order the lists answer). */
    private void tapInRow(String channel, int button) {
        ((View) phone.find(channel).getParent().getParent()).findViewById(button).performClick();
        // Clicking the row's button straight away skips the tap lookup, and settle() lets the
        // opened screen start.
        phone.settle();
    }

    @Test
    public void lechangeTabListsTheAccountsChannelsAndOpensLiveViewAndRecords() {
        videoTab("乐橙视频");
        phone.tap("乐橙视频");
        // owned and shared channels kept only where the station's config names them; authorized ones all
        assertNotNull(phone.find("1号主变室"));
        assertNull(phone.find("通道2"));
        assertNull(phone.find("共享 配电间"));
        assertNotNull(phone.find("大门口 - Encrypt"));
        // The live screen gets TYPE 1; the default of 0 makes a missing extra fail.
        tapInRow("1号主变室", R.id.list_device_livevideo);
        MediaPlayActivity live = top(MediaPlayActivity.class);
        assertEquals(1, live.getIntent().getIntExtra("TYPE", 0));
        assertEquals("1号主变室", text("lcChannelName"));
        phone.back();
        tapInRow("1号主变室", R.id.list_device_localvideo);
        top(RecordListActivity.class);
        assertNotNull(phone.find("2026-12-16 08:00:00 - 2026-12-16 09:30:00"));
        phone.back();
        // the encrypted channel asks for its key first, then opens with it
        tapInRow("大门口 - Encrypt", R.id.list_device_livevideo);
        assertNotNull(phone.find(phone.top().getString(R.string.alarm_message_keyinput_dialog_title)));
        phone.tap(phone.top().getString(R.string.dialog_positive));
        assertEquals("大门口", text("lcChannelName"));
    }

    /** S001 with no Hikvision cameras and these lists of its Lechange account empty. */
    private void emptyLists(String... lechangeLists) throws Exception {
        server.stop();
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        // Only the first station's Hikvision cameras and the first Lechange account's named lists
        // are cleared.
        d.getJSONArray("stations").getJSONObject(0).getJSONArray("hkCameras").clear();
        for (String list : lechangeLists) d.getJSONArray("lechangeCloud").getJSONObject(0).getJSONArray(list).clear();
        Files.write(data.toPath(), d.toJSONString().getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
        Consts.norralinIpAddress = server.baseAddress();
        // The lechangeHost property is set to the new server address as well, together with the
        // app's base address.
        System.setProperty("lechangeHost", server.baseAddress());
    }

    /** Taps this video tab and leaves the screen at once; the server answers only once the screen is gone. */
    private void tapTabAndLeaveBeforeTheReply(String tab) throws Exception {
        Activity screen = phone.top();
        // Another thread holds the monitor of the server's data object from before the tap until
        // the screen is destroyed or 250 waits of 20 ms, 5 seconds, pass. The latch makes sure the
        // monitor is held before the tab is tapped.
        Object serverData = ReflectionHelpers.getField(server, "data");
        CountDownLatch held = new CountDownLatch(1);
        Thread slow = new Thread(() -> {
            synchronized (serverData) {
                held.countDown();
                for (int i = 0; i < 250 && !screen.isDestroyed(); i++) LockSupport.parkNanos(20_000_000);
            }
        });
        slow.start();
        held.await();
        View v = phone.find(tab);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // the loading tips come up; back on each of them, then on the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 5 && v != screen.getWindow().getDecorView(); i++) {
            List<View> windows = phone.windows();
            v = windows.get(windows.size() - 1);
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // The second lets the screen finish and be destroyed, which lets the holding thread go and
        // the held replies arrive.
        phone.waitSeconds(1);
    }

    @Test
    public void videoListsAnsweredAfterTheUserLeftChangeNothing() throws Exception {
        // Clearing the channels and beAuth lists makes the Lechange replies empty.
        emptyLists("channels", "beAuth");
        // from the EZVIZ tab the Hikvision tab is new: its empty list answers after the screen is gone
        videoTab("萤石视频");
        tapTabAndLeaveBeforeTheReply("海康视频");
        // Both times the station screen below must be on top, unchanged by replies that came after
        // it left.
        top(WatchingActivity.class);
        // from the RTSP tab the Lechange one (next to Hikvision) is new: its config answers after
        phone.tap("RTSP视频");
        phone.waitSeconds(2);
        tapTabAndLeaveBeforeTheReply("海康视频");
        top(WatchingActivity.class);
    }

    @Test
    public void lechangeOwnListAnsweringEmptyFirstLeavesLaterChannelsShown() throws Exception {
        // With only the own channel list empty, and answering first, a channel from a later list
        // must still show.
        emptyLists("channels");
        videoTab("乐橙视频");
        phone.tap("乐橙视频");
        assertNotNull(phone.find("大门口 - Encrypt"));
    }
}
