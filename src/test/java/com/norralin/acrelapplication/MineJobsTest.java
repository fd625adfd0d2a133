package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import butterknife.OnClick;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norralin.acrelapplication.activity.AccountAndSecutityActivity;
import com.norralin.acrelapplication.activity.AppSettingActivity;
import com.norralin.acrelapplication.activity.ChangePassActivity;
import com.norralin.acrelapplication.activity.CommonWebHttpActivity;
import com.norralin.acrelapplication.activity.CommonWebviewActivity;
import com.norralin.acrelapplication.activity.EditInfoActivity;
import com.norralin.acrelapplication.activity.FeedbackActivity;
import com.norralin.acrelapplication.activity.SetLanguageActivity;
import com.norralin.acrelapplication.activity.SetMsgActivity;
import com.norralin.acrelapplication.activity.SetUploadPosition;
import com.norralin.acrelapplication.activity.UserInfoActivity;
import com.norralin.acrelapplication.activity.UserReportActivity;
import com.norralin.acrelapplication.activity.VersionActivity;
import com.norralin.acrelapplication.activity.VersionFunctionActivity;
import com.norralin.acrelapplication.activity.VersionHistoryActivity;
import com.norralin.acrelapplication.activity.VideoPlayActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.fragment.MineFragment;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import server.StandInServer;

/** J10-J18: the Mine tab and the screens under it and under Settings. */
public class MineJobsTest extends AppTest {

    @Test
    public void mineHeaderRowsClearCacheShareAndLogout() throws Exception {
        mine();
        assertEquals("管理员", text("user_name"));
        assertEquals("13900000001", text("user_tele"));
        Object[][] rows = {{"个人信息", UserInfoActivity.class}, {"意见反馈", FeedbackActivity.class},
                {"版本信息", VersionActivity.class}, {"设置", AppSettingActivity.class},
                {"切换语言", SetLanguageActivity.class}, {"推送记录", UserReportActivity.class}};
        for (Object[] row : rows) {
            open((String) row[0]);
            assertEquals((String) row[0], row[1], phone.top().getClass());
            if (row[1] == UserReportActivity.class) assertTrue(url(webView()).endsWith("/fileVersion/v1/H5_2/pushRecord.html"));
            phone.back();
        }
        File junk = new File(phone.app().getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[4096]);
        open("清除缓存");
        phone.tap("btn_selectPositive");
        assertFalse(junk.exists());
        assertTrue(phone.screen().contains("\"0K\""));

        open("分享应用");
        open(phone.app().getString(R.string.Copylinks));
        ClipboardManager cm = (ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getUri().toString().contains("pkgname=com.norralin.acrelapplication"));
        assertEquals(phone.app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        assertFalse(aliases().isEmpty());
        // The button the code's @OnClick names must be the one the layout and the binding carry.
        int id = MineFragment.class.getMethod("loginOut", View.class).getAnnotation(OnClick.class).value()[0];
        open(phone.app().getResources().getResourceEntryName(id));
        phone.tap("btn_selectPositive");
        phone.waitSeconds(1);
        top(LoginNewActivity.class);
        assertEquals("", sp("accessToken"));
        assertEquals("", sp("rootMenu"));
        assertTrue(aliases().isEmpty());
        assertTrue(data().getJSONArray("userLogs").toString().contains("\"type\":\"logout\""));
    }

    @Test
    public void permissionsAllowedSendLoginLogThenAvatarPickedInSystemPickerIsUploaded() throws Exception {
        mine();
        File picked = new File(phone.app().getFilesDir(), "me.png");
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = logins();
        phone.location(31.23, 121.47);
        assertTrue(Arrays.asList(phone.pendingPermissions()).contains(Manifest.permission.CAMERA));
        phone.answerPermissions(true);
        assertEquals(before + 1, logins());
        phone.pick(picked);
        open("user_icon");
        finger(phone.find(phone.app().getString(R.string.select_from_album)));
        phone.waitSeconds(3);
        String name = user("1").getString("fApppicturename");
        assertTrue(name, name.startsWith("1_"));
        File stored = new File(data.getParentFile(), "upload/userIcon/" + name);
        assertTrue(stored.length() > 0);
        stored.delete();
    }

    @Test
    public void editInfoChecksThenSavedValueShowsAndIsStored() {
        mine();
        open("个人信息");
        open("手机号");
        top(EditInfoActivity.class);
        save("  ");
        assertEquals(phone.app().getString(R.string.no_input_tip), ShadowToast.getTextOfLatestToast());
        save("12345678901");
        assertEquals(phone.app().getString(R.string.not_mobile), ShadowToast.getTextOfLatestToast());
        save("13812345678");
        top(UserInfoActivity.class);
        assertTrue(phone.screen().contains("\"13812345678\""));
        assertEquals("13812345678", user("1").getString("fUserphone"));
        phone.back();
        assertEquals("13812345678", text("user_tele"));
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        mine();
        open("设置");
        Object[][] rows = {{"位置上传", SetUploadPosition.class}, {"账号安全", AccountAndSecutityActivity.class},
                {"消息通知", SetMsgActivity.class}, {"版本信息", VersionActivity.class},
                {"意见反馈", FeedbackActivity.class}, {"切换语言", SetLanguageActivity.class}};
        for (Object[] row : rows) {
            open((String) row[0]);
            assertEquals((String) row[0], row[1], phone.top().getClass());
            phone.back();
            top(AppSettingActivity.class);
        }
    }

    @Test
    public void changePasswordChecksWrongOldPasswordThenSuccessLogsOut() {
        mine();
        open("设置");
        open("账号安全");
        assertTrue(phone.screen().contains("\"admin\""));
        open("修改登录密码");
        top(ChangePassActivity.class);
        String[][] tries = {{"", "", "", phone.app().getString(R.string.not_null)},
                {"Admin@123", "Admin@123", "Admin@123", phone.app().getString(R.string.old_not_new)},
                {"Admin@123", "New@12345", "New@54321", phone.app().getString(R.string.old_not_confirm)},
                {"Admin@123", "newpass123", "newpass123", "密码必须是8-16位英文字母、数字、字符组合（不能是纯数字）"},
                {"Wrong@123", "New@12345", "New@12345", "原密码错误"}};
        for (String[] t : tries) {
            changePass(t[0], t[1], t[2]);
            assertEquals(t[3], ShadowToast.getTextOfLatestToast());
            top(ChangePassActivity.class);
        }
        changePass("Admin@123", "New@12345", "New@12345");
        assertTrue(phone.screen().contains(phone.app().getString(R.string.change_success_login)));
        phone.tap("btn_selectPositive");
        phone.waitSeconds(1);
        top(LoginNewActivity.class);
        assertEquals("", sp("accessToken"));
        phone.type("user_pass", "New@12345");
        phone.tap("login_button");
        phone.waitSeconds(3);
        top(MainActivity.class);
    }

    @Test
    public void accountSecurityShowsTheAccountWhenItsMenuRequestFails() throws Exception {
        mine();
        open("设置");
        int port = server.port();
        server.stop();
        open("账号安全");
        server = StandInServer.start(port, data);
        top(AccountAndSecutityActivity.class);
        assertEquals(phone.app().getString(R.string.call_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen().contains("\"admin\""));
    }

    @Test
    public void feedbackNeedsTextThenServerStoresIt() throws Exception {
        mine();
        open("意见反馈");
        open("submit_feedback");
        assertEquals(phone.app().getString(R.string.problemssuggestions), ShadowToast.getTextOfLatestToast());
        top(FeedbackActivity.class);
        phone.type("et_message", "  页面加载太慢  ");
        open("submit_feedback");
        phone.waitSeconds(1);
        assertEquals(phone.app().getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        top(MainActivity.class);
        JSONObject f = data().getJSONArray("feedback").getJSONObject(0);
        assertEquals("1", f.getString("fUserid"));
        assertEquals("页面加载太慢", f.getString("fMessage"));
    }

    @Test
    public void englishRefetchesMenuAndRestartsMainInEnglish() {
        MainActivity old = mine();
        open("切换语言");
        open("English");
        open(phone.app().getString(R.string.save));
        phone.waitSeconds(2);
        MainActivity main = top(MainActivity.class);
        assertTrue(old.isDestroyed());
        assertTrue(sp("rootMenu").contains("\"Mine\""));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"Home\"") && screen.contains("\"Mine\"") && !screen.contains("\"我的\""));
        assertEquals("Do you want to log out?", main.getString(R.string.confirmLogout));
        phone.tap("btn_selectNegative");
        open("Mine");
        assertTrue(phone.screen().contains("\"Personal info\""));
    }

    @Test
    public void languageSavedWhenTheServerAnswersWithoutMenuStillRestartsMainAndSaysSo() throws Exception {
        MainActivity old = mine();
        open("切换语言");
        // the server forgets the session: its answer carries no data
        int port = server.port();
        server.stop();
        server = StandInServer.start(port, data);
        open("English");
        open(phone.app().getString(R.string.save));
        phone.waitSeconds(2);
        top(MainActivity.class);
        assertTrue(old.isDestroyed());
        assertTrue(ShadowToast.showedToast(old.getString(R.string.cloud_fail)));
    }

    @Test
    public void versionRowsUpdateCheckAndPolicyPages() throws Exception {
        mine();
        open("版本信息");
        VersionActivity version = top(VersionActivity.class);
        assertTrue(phone.screen().contains("版权所有"));
        open(phone.app().getString(R.string.VersionIntroduct));
        top(VersionFunctionActivity.class);
        assertEquals("file:///android_asset/devices/versionFunctionIntro.html", url(webView()));
        assertEquals(sp("accessToken"), bridge(webView(), "getToken"));
        webView().loadUrl("https://elsewhere.example/x.html");
        assertEquals("", bridge(webView(), "getToken"));
        assertEquals("", bridge(webView(), "getIpAddress"));
        String video = server.baseAddress() + "/fileVersion/intro.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(30000, 0));
        bridge(webView(), "goToDetailView", video, "新增语言切换");
        top(VideoPlayActivity.class);
        assertTrue(phone.screen().contains("\"新增语言切换\""));
        phone.back();
        phone.back();
        // started with a page's address, only pages on the platform's server get the token
        version.startActivity(new Intent(version, VersionFunctionActivity.class).putExtra("actionUrl", "https://elsewhere.example/intro.html"));
        phone.settle();
        assertEquals("https://elsewhere.example/intro.html", url(webView()));
        assertEquals("", bridge(webView(), "getToken"));
        webView().loadUrl(server.baseAddress() + "/intro.html");
        assertEquals(sp("accessToken"), bridge(webView(), "getToken"));
        phone.back();
        open(phone.app().getString(R.string.UpdateRecord));
        top(VersionHistoryActivity.class);
        assertEquals("file:///android_asset/devices/versionHistory.html", url(webView()));
        assertEquals(sp("accessToken"), bridge(webView(), "getToken"));
        webView().loadUrl("https://elsewhere.example/x.html");
        assertEquals("", bridge(webView(), "getToken"));
        assertEquals("", bridge(webView(), "getBaseUrl"));
        bridge(webView(), "goBack");
        open(phone.app().getString(R.string.VersionUpdate));
        phone.waitSeconds(2);
        assertEquals(phone.app().getString(R.string.no_newVersion), ShadowToast.getTextOfLatestToast());
        link(version, R.id.linkSpan);
        top(CommonWebviewActivity.class);
        assertEquals("file:///android_asset/policy.html", url(webView()));
        assertTrue(phone.screen().contains("\"" + phone.app().getString(R.string.policy_topbar) + "\""));
        phone.back();
        link(version, R.id.linkIndexCase);
        top(CommonWebHttpActivity.class);
        assertEquals("http://beian.miit.gov.cn", url(webView()));
    }

    @Test
    public void messageSettingsPageAndItsPreferenceBridge() throws Exception {
        mine();
        open("设置");
        open("消息通知");
        top(SetMsgActivity.class);
        WebView w = webView();
        assertEquals(server.baseAddress() + "/fileVersion/v1/H5_2/setMsg.html", url(w));
        bridge(w, "setSPItem", "showMsgInApp", "true");
        assertEquals("true", bridge(w, "getSPItem", "showMsgInApp"));
        assertEquals("true", sp("showMsgInApp"));
        bridge(w, "removeSPItem", "showMsgInApp");
        assertEquals("", bridge(w, "getSPItem", "showMsgInApp"));

        // a page from another host gets no token and sets no preference
        w.loadUrl("https://elsewhere.example/x.html");
        assertEquals("", bridge(w, "getToken"));
        assertEquals("", bridge(w, "getIpAddress"));
        bridge(w, "setSPItem", "showMsgInApp", "true");
        assertEquals("", sp("showMsgInApp"));
    }

    @Test
    public void uploadPositionOnIsStoredAsTextAndStartsPeriodicUpload() throws Exception {
        MainActivity main = mine();
        open("设置");
        open("位置上传");
        top(SetUploadPosition.class);
        WebView w = webView();
        assertEquals("file:///android_asset/devices/UploadPosition.html", url(w));
        int before = logins();
        bridge(w, "setSPItem", "alwaysUploadPosition", "true");
        assertEquals("true", bridge(w, "getSPItem", "alwaysUploadPosition"));
        assertEquals("true", sp("alwaysUploadPosition"));
        phone.waitSeconds(125);
        assertTrue(logins() - before >= 2);

        // a page from another host gets no token and sets no preference
        w.loadUrl("https://elsewhere.example/x.html");
        assertEquals("", bridge(w, "getToken"));
        assertEquals("", bridge(w, "getIpAddress"));
        bridge(w, "setSPItem", "alwaysUploadPosition", "false");
        assertEquals("true", sp("alwaysUploadPosition"));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity mine() {
        MainActivity main = loggedIn();
        phone.tap("btn_selectNegative");
        open("我的");
        phone.waitSeconds(1);
        return main;
    }

    /** Taps after FastClickUtil's 500 ms guard (real time, shared by views without id) has passed. */
    private void open(String what) {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertTrue("not shown: " + what, phone.tap(what));
    }

    private void save(String value) {
        phone.type("info_edit", value);
        open(phone.app().getString(R.string.save));
        phone.waitSeconds(1);
    }

    private void changePass(String old, String next, String confirm) {
        phone.type("last_pass", old);
        phone.type("new_pass", next);
        phone.type("confirm_pass", confirm);
        open(phone.app().getString(R.string.confirm));
        phone.waitSeconds(1);
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private String sp(String key) {
        return (String) SharedPreferencesUtils.getParam(phone.app(), key, "");
    }

    private Set<String> aliases() {
        return phone.app().getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getStringSet("aliases", null);
    }

    private JSONObject data() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    private JSONObject user(String id) {
        try {
            for (Object u : data().getJSONArray("users")) {
                if (id.equals(((JSONObject) u).getString("fUserid"))) return (JSONObject) u;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    private int logins() throws Exception {
        int n = 0;
        JSONArray logs = data().getJSONArray("userLogs");
        for (Object l : logs) if ("login".equals(((JSONObject) l).getString("type"))) n++;
        return n;
    }

    /** A finger's touch down and up on the view (the menu only takes item taps that began with a touch). */
    private void finger(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();
    }

    /** Taps the clickable span of a link text as the finger on it would. */
    private void link(Activity a, int id) {
        TextView tv = a.findViewById(id);
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
        phone.settle();
    }

    /** The system WebView of the top screen (inside the X5 view where there is one). */
    private WebView webView() {
        return find(phone.top().getWindow().getDecorView());
    }

    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /** Calls the page's "android" bridge as the page script would. */
    private Object bridge(WebView w, String name, String... args) throws Exception {
        Phone.pageStarted(w);
        Object js = shadowOf(w).getJavascriptInterface("android");
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object r = m.invoke(js, (Object[]) args);
                phone.settle();
                return r;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }
}
