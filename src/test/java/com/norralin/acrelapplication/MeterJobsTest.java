/*
 * Works the meter management web screens, whose activities each host a WebView with a JavaScript
 * interface named "android", calling that interface by reflection the way a page script would. web
 * finds the WebView by a depth-first search from the decor view. js calls Phone.pageStarted on it
 * and then invokes a bridge method by name and argument count. url reads the address the WebView
 * last loaded. otherHostGetsNoToken loads a page from another host and expects empty strings from
 * the token and address getters. chooseFile opens a page's file chooser and taps a menu row with
 * real touch events, and writePhoto writes the JPEG the camera would leave where the picker asked.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import com.lechange.demo.zxing.activity.CaptureActivity;
import com.norralin.acrelapplication.activity.FileDisplayActivity;
import com.norralin.acrelapplication.activity.MeterActivityIn1;
import com.norralin.acrelapplication.activity.MeterActivityIn2;
import com.norralin.acrelapplication.activity.MeterActivityIn3;
import com.norralin.acrelapplication.activity.MeterActivityIn4;
import com.norralin.acrelapplication.activity.MeterActivityIn5;
import com.norralin.acrelapplication.activity.MeterManageActivity;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J21: meter management (home 346) and its pages In1-In5, photo picker, QR scan and file display. */
public class MeterJobsTest extends AppTest {

    /** The activity's WebView, whatever its id. */
    static WebView web(Activity a) {
        // Searching from the decor view covers the whole window, so the WebView's id does not
        // matter.
        return find(a.getWindow().getDecorView());
    }

    /**
     * Returns the first WebView found depth-first, or null if there is none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = find(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    static Object js(Activity a, String method, Object... args) {
        Phone.pageStarted(web(a));
        // The bridge is looked up afresh on every call, under the name the page scripts use.
        Object bridge = shadowOf(web(a)).getJavascriptInterface("android");
        // The first public method whose name and parameter count match is invoked; overloads with
        // the same count are not told apart.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    // Failures inside the bridge method, wrapped by reflection, also become
                    // assertion errors.
                    throw new AssertionError(e);
                }
            }
        }
        // A missing method fails the test instead of returning null.
        throw new AssertionError("no bridge method " + method);
    }

    static String url(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** A page from another host in the screen's web view gets no token and no server address. */
    static void otherHostGetsNoToken(Activity a) {
        // Loading this address makes another host the current page before the getters are called.
        web(a).loadUrl("https://elsewhere.example/x.html");
        assertEquals(a.getClass().getSimpleName(), "", js(a, "getToken"));
        assertEquals(a.getClass().getSimpleName(), "", js(a, "getIpAddress"));
    }

    String page(String name) {
        // Pages are expected under the server's fileVersion/v1/H5_2 path.
        return server.baseAddress() + "/fileVersion/v1/H5_2/" + name;
    }

    MeterManageActivity meterManage() {
        loggedIn();
        // The main screen's meter management entry is found by its visible text.
        phone.tap("仪表管理");
        return top(MeterManageActivity.class);
    }

    @Test
    public void meterManagePagesAndBridgeOpenInOneToFive() throws Exception {
        MeterManageActivity meter = meterManage();
        assertEquals(page("meterManage.html"), url(meter));
        // The bridge hands the page the stored token, user id 1, the base URL with "/v1" and the
        // language "zh".
        assertEquals(SharedPreferencesUtils.getParam(meter, "accessToken", ""), js(meter, "getToken"));
        assertEquals("1", js(meter, "getUserid"));
        assertEquals(server.baseAddress() + "/SubstationWEBV2/v1", js(meter, "getBaseUrl"));
        assertEquals("zh", js(meter, "postLanguage"));

        js(meter, "goToIn3");
        phone.settle();
        assertEquals(page("location.html"), url(top(MeterActivityIn3.class)));
        otherHostGetsNoToken(phone.top());
        // goBack closes In3 and returns to the meter screen.
        js(phone.top(), "goBack");
        phone.settle();
        js(meter, "goToIn2");
        phone.settle();
        assertEquals(page("selectPhoto.html"), url(top(MeterActivityIn2.class)));
        otherHostGetsNoToken(phone.top());
        // In2 is left with the system back key instead of goBack.
        phone.back();
        js(meter, "goToIn");
        phone.settle();
        MeterActivityIn1 in1 = top(MeterActivityIn1.class);
        assertEquals(page("deviceClass.html"), url(in1));
        // the page's refresh comes on the bridge's own thread: the reload waits for the UI thread
        Thread bridge = new Thread(() -> js(in1, "refresh"));
        bridge.start();
        bridge.join();
        // Right after join no reload has run, so the bridge thread only posted it; settling the
        // looper runs exactly one.
        assertEquals(0, shadowOf(web(in1)).getReloadInvocations());
        phone.settle();
        assertEquals(1, shadowOf(web(in1)).getReloadInvocations());
        js(in1, "goToIn2");
        phone.settle();
        // On In1, goToIn2 opens In5 with addDeviceClass.html, and goToIn opens In4.
        assertEquals(page("addDeviceClass.html"), url(top(MeterActivityIn5.class)));
        otherHostGetsNoToken(phone.top());
        phone.back();
        js(in1, "goToIn");
        phone.settle();
        assertEquals(page("AutoloadDetail.html"), url(top(MeterActivityIn4.class)));
        // pages from another host get no token
        String token = (String) SharedPreferencesUtils.getParam(in1, "accessToken", "");
        assertEquals(token, js(phone.top(), "getToken"));
        otherHostGetsNoToken(phone.top());
        js(phone.top(), "goBack");
        phone.settle();
        // In1 still gets the token after In4 closes; In1 and the meter screen are then each loaded
        // with a foreign page and checked the same way.
        assertEquals(token, js(in1, "getToken"));
        otherHostGetsNoToken(in1);
        otherHostGetsNoToken(meter);
    }

    /** Opens the page's file chooser and taps a row of the camera/album menu; returns what the picker asked for. */
    ShadowActivity.IntentForResult chooseFile(Activity a, String row, final Object[] handed) {
        // A null answer is recorded as the string "null", so an answer of null can be told apart
        // from no answer yet (slot still null).
        ValueCallback<Uri[]> callback = value -> handed[0] = value == null ? "null" : value;
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), callback, null);
        phone.waitSeconds(1);
        // The row is found by its text, then climbed to the cell that is a direct child of the
        // AdapterView.
        View cell = phone.find(row);
        while (!(cell.getParent() instanceof AdapterView)) cell = (View) cell.getParent();
        View list = (View) cell.getParent();
        // Cell bounds are relative to the list, so the centre point is already in the list's
        // coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap that the list
        // resolves to the item itself.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of main-looper time lets the click run and the picker start its activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Returns the next activity started for a result, which tells which request the row made.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The camera: writes a photo where the picker asked (its folder behind the Uri). */
    static File writePhoto(Activity a, Uri to, int w, int h) throws Exception {
        // The file goes into the "picker" folder under the app's external files, named after the
        // Uri's last segment.
        File file = new File(new File(a.getExternalFilesDir(null), "picker"), to.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank bitmap at JPEG quality 90 is enough for a real, non-empty photo file.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void photoFromCameraIsCompressedAndHandedToThePageCancelHandsNull() throws Exception {
        meterManage();
        js(phone.top(), "goToIn");
        phone.settle();
        js(phone.top(), "goToIn");
        phone.settle();
        MeterActivityIn4 in4 = top(MeterActivityIn4.class);
        String camera = in4.getString(R.string.photograph);
        // the camera refused in the system dialog: the page's chooser is answered with nothing
        Object[] refused = new Object[1];
        ShadowActivity.IntentForResult ask = chooseFile(in4, camera, refused);
        // The permission answer comes back as a result intent whose name and result arrays deny
        // CAMERA.
        shadowOf(in4).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        phone.settle();
        // After the denial the chooser is answered with null.
        assertEquals("null", refused[0]);
        // A dialog with a cancel button is left on screen and is closed here.
        assertTrue(phone.tap(in4.getString(R.string.cancel)));
        // With CAMERA granted, the next choice starts the capture directly.
        shadowOf(phone.app()).grantPermissions(Manifest.permission.CAMERA);

        Object[] handed = new Object[1];
        ShadowActivity.IntentForResult shot = chooseFile(in4, camera, handed);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A cancelled capture with no data also answers the chooser with null.
        shadowOf(in4).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        phone.settle();
        assertEquals("null", handed[0]);

        shot = chooseFile(in4, camera, handed);
        // EXTRA_OUTPUT is where the app expects the camera to save the photo.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = writePhoto(in4, output, 400, 300);
        // The result carries no data, so the app must read the photo from the output location.
        shadowOf(in4).receiveResult(shot.intent, Activity.RESULT_OK, null);
        phone.waitSeconds(1);
        // Exactly one file Uri comes back, pointing at a new compressed file, and the camera's
        // file has been deleted.
        Uri[] uris = (Uri[]) handed[0];
        assertEquals(1, uris.length);
        assertEquals("file", uris[0].getScheme());
        File compressed = new File(uris[0].getPath());
        assertTrue(compressed.isFile() && compressed.length() > 0);
        assertFalse(compressed.equals(photo));
        assertFalse("the camera's original is deleted", photo.exists());
    }

    @Test
    public void photoPageFileInputIsAnsweredWhenTheCameraIsRefused() {
        MeterManageActivity meter = meterManage();
        js(meter, "goToIn2");
        phone.settle();
        MeterActivityIn2 in2 = top(MeterActivityIn2.class);
        Object[] handed = new Object[1];
        ValueCallback<Uri[]> callback = value -> handed[0] = value == null ? "null" : value;
        // In2's chooser gets the same null-recording callback as chooseFile.
        shadowOf(web(in2)).getWebChromeClient().onShowFileChooser(web(in2), callback, null);
        phone.waitSeconds(1);
        assertTrue(phone.tap(in2.getString(R.string.photograph)));
        // Denying the pending camera request through the system dialog answers the chooser with
        // null.
        assertTrue(phone.answerPermissions(false));
        assertEquals("null", handed[0]);
    }

    @Test
    public void qrScanResultGoesToThePageEscapedAndOpenFileShowsIt() {
        meterManage();
        js(phone.top(), "goToIn");
        phone.settle();
        js(phone.top(), "goToIn");
        phone.settle();
        MeterActivityIn4 in4 = top(MeterActivityIn4.class);
        // pushToZXActivity opens the scan screen.
        js(in4, "pushToZXActivity");
        phone.settle();
        CaptureActivity scan = top(CaptureActivity.class);
        EditText code = null;
        // The last EditText shown on the scan screen takes the typed code, which OK then confirms.
        for (View v : phone.shownViews()) if (v instanceof EditText) code = (EditText) v;
        // A quote and a backslash check the escaping on the way back into the page.
        code.setText("M-01'x\\y");
        phone.tap(scan.getString(android.R.string.ok));
        assertEquals(in4, phone.top());
        // The code comes back as a javascript: URL with ' turned into \' and \ into \\, so
        // M-01'x\y becomes 'M-01\'x\\y' and the string literal stays whole.
        assertEquals("javascript:getQRresultAndPush('M-01\\'x\\\\y')", url(in4));

        // openFile starts FileDisplayActivity carrying the given address unchanged in its "url"
        // extra.
        js(in4, "openFile", server.baseAddress() + "/upload/plate.png");
        phone.settle();
        assertEquals(server.baseAddress() + "/upload/plate.png", top(FileDisplayActivity.class).getIntent().getStringExtra("url"));
    }
}
