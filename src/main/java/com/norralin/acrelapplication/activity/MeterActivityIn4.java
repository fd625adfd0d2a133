/*
 * Hosts a WebView that shows a meter-detail page, loaded from a stored server address or from a
 * bundled asset in debug builds, and bridges it to native features. Page file inputs go through
 * chooseUserPic, then takePhoto or choosePhoto, then compression, and end in uploadPic or
 * cancelPic. These hand the result to the one pending WebView callback and then clear it. Scan
 * requests from the page start the scanner for request code 999, and onActivityResult pushes the
 * scanned text back through JavaScript. The WebAppInterface getters give stored values only while
 * pageUrl, kept current by onPageStarted, is an app page relative to firstUrl.
 */
package com.norralin.acrelapplication.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.imagepickerdemo.WeChatPresenter;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.PermissionUtils;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.kongzue.dialogx.dialogs.BottomDialog;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.lechange.demo.zxing.activity.CaptureActivity;
import com.nanchen.compresshelper.CompressHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;
import com.ypx.imagepicker.utils.PBitmapUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MeterActivityIn4 extends BaseActivity {


    /**
     * Request codes tell onRequestPermissionsResult which action to retry once access is granted:
     * 25 retries takePhoto and 32 retries choosePhoto.
     */
    private final int PERMISSION_CODE_CAMERA1 = 25;
    private final int PERMISSION_CODE_CAMERA2 = 32;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    //webview
    @BindView(R.id.webContainer)
    WebView webView;
    Context mContext;
    /**
     * Pending WebView file-chooser callbacks, one for each hook below. At most one is filled per
     * request, and each is set to null once it has been answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * True while the photo menu is open and no item has been clicked yet, so that dismissing the
     * menu can tell a cancel from a choice.
     */
    private boolean cancel;
    /**
     * URL of the first page loaded. WebPageUtil.isAppPage compares pageUrl against it.
     */
    private String firstUrl;
    /**
     * Written on the UI thread in onPageStarted and read by the JavaScript bridge methods, which
     * WebView runs on its own thread, hence volatile.
     */
    private volatile String pageUrl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metermanage);
        ButterKnife.bind(this);
        mContext = this;
        initWebview();
    }


    /**
     * Sets up the clients, the settings and the JavaScript bridge, then loads the first page.
     * Whether the page comes from the server or from assets depends on Consts.isDebug.
     */
    public void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the request-based overload below handles the error, so this one
                // returns and the error page is not loaded twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page, so a failed image or script leaves
                // the current page in place.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Runs on every progress update, so Bugly's JavaScript monitoring is turned on
                // again for each page as it loads.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin that asks. The final false means WebView does
                // not store the grant, so this prompt runs again next time.
                callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the app owns this callback. It must later get
                // exactly one onReceiveValue, through uploadPic or cancelPic.
                uploadMessageAboveL = filePathCallback;
                chooseUserPic();
                return true;
            }

            // Has no @Override because WebChromeClient does not declare it; older WebView versions
            // look this method up by name.
            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String AcceptType, String capture) {
                MeterActivityIn4.this.uploadMessage = uploadMsgs;
                chooseUserPic();
            }

        });
        WebSettings setting = webView.getSettings();
        setting.setGeolocationEnabled(true);
        //设置webview 可加载js
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        if (Consts.isDebug == 0) {
            // With stored base "A" and version path "B", the page is A/B/AutoloadDetail.html.
            // Empty preferences give "//AutoloadDetail.html".
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/AutoloadDetail.html");
        } else {
            webView.loadUrl(firstUrl = "file:///android_asset/devices/AutoloadDetail.html");
        }
        //java和js交互
        webView.addJavascriptInterface(new MeterActivityIn4.WebAppInterface(this), "android");
    }


    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Blanks the page and clears history before detaching, so the view is removed from its
            // parent before destroy() and the field is then nulled.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            //从父容器中移除
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    //点击系统相机
    public void takePhoto() {
        // Returns true only when all three permissions are already held. Otherwise the request
        // result comes back in onRequestPermissionsResult with code 25.
        boolean permissionFirst = PermissionUtils.checkPermissionFirst(MeterActivityIn4.this, PERMISSION_CODE_CAMERA1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        if (permissionFirst) {
            ImagePicker.takePhoto(this, null, false, new OnImagePickCompleteListener2() {

                @Override
                public void onPickFailed(PickerError pickerError) {
                    cancelPic();
                }

                @Override
                public void onImagePickComplete(ArrayList<ImageItem> imageItems) {

                    // An empty result list sends nothing, so the WebView callback stays pending.
                    if (imageItems.size() > 0) {
                        String picturePath = imageItems.get(0).getPath();
                        File file = new File(picturePath);
                        File newFile;
                        try {
                            // Scales the photo to fit within 2656x1992 at JPEG quality 80 in the
                            // picker directory. If compression throws, the uncompressed file is
                            // sent instead.
                            newFile = new CompressHelper.Builder(MeterActivityIn4.this)
                                    .setMaxHeight(1992)
                                    .setMaxWidth(2656)
                                    .setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(MeterActivityIn4.this).getPath())
                                    .setQuality(80)
                                    .build()
                                    .compressToFile(file);
                            // The raw camera capture is deleted once it has been compressed. In
                            // choosePhoto the album original is kept.
                            deleteFile(file.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            newFile = file;
                        }
                        uploadPic(newFile);
                    }
                }
            });
        }

    }

    //单选图片
    public void choosePhoto() {

        boolean permissionFirst = PermissionUtils.checkPermissionFirst(MeterActivityIn4.this, PERMISSION_CODE_CAMERA2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,});
        if (permissionFirst) {
            // Single selection (max count 1) of still images only, since GIFs are filtered out.
            ImagePicker.withMulti(new WeChatPresenter()).setMaxCount(1).mimeTypes(MimeType.ofImage()) // 只加载图片类型
                    .filterMimeTypes(MimeType.GIF) // 过滤掉的类型
                    .setSelectMode(0).pick(this, new OnImagePickCompleteListener2() {

                        @Override
                        public void onPickFailed(PickerError pickerError) {
                            cancelPic();
                        }

                        @Override
                        public void onImagePickComplete(ArrayList<ImageItem> imageItems) {
                            if (imageItems.size() > 0) {
                                String picturePath = imageItems.get(0).getPath();
                                File file = new File(picturePath);
                                File newFile;
                                try {
                                    newFile = new CompressHelper.Builder(MeterActivityIn4.this)
                                            .setMaxHeight(1992)
                                            .setMaxWidth(2656)
                                            .setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(MeterActivityIn4.this).getPath())
                                            .setQuality(80)
                                            .build()
                                            .compressToFile(file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    newFile = file;
                                }
                                uploadPic(newFile);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.exists() && file.delete();
    }

    // 选择拍照还是从相册选择
    public void chooseUserPic() {
        cancel = true;
        BottomMenu.show(new String[]{getString(R.string.photograph), getString(R.string.select_from_album)})
                .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                    @Override
                    public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                        cancel = false;
                        if (index == 0) {
                            takePhoto();
                        } else if (index == 1) {
                            choosePhoto();
                        }
                        // Returning false lets the menu close after the click, which fires
                        // onDismiss with cancel already false.
                        return false;
                    }
                })
                .setDialogLifecycleCallback(new DialogLifecycleCallback<BottomDialog>() {
                    @Override
                    public void onDismiss(BottomDialog dialog) {
                        if (cancel) {
                            cancelPic();
                        }
                    }
                });
    }

    //上传图片
    public void uploadPic(File file) {
        // Builds the file URI, asks the media scanner to index the file, and then delivers the URI
        // to whichever chooser callback is pending. The old hook gets a single Uri and the new one
        // gets an array.
        Uri imageUri = null;
        if (null != file) {
            imageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);

        if (null != uploadMessage) {
            uploadMessage.onReceiveValue(imageUri);
            uploadMessage = null;
        }
        if (null != uploadMessageAboveL) {
            uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
            uploadMessageAboveL = null;
        }
    }

    // 取消选取图片
    public void cancelPic() {
        // With no pending callback, for example after a result was already delivered, nothing
        // happens.
        if (null == uploadMessage && null == uploadMessageAboveL) return;
        if (null != uploadMessage) {
            // Passing null tells WebView the selection was cancelled, so the page's file input
            // works again.
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (null != uploadMessageAboveL) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 999 is the scanner started by pushToZXActivity. Other codes and non-OK results are
        // ignored.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("result");
                // 转义扫码结果，避免破坏 js 字符串
                if (result != null) {
                    // Escapes backslash first and then the quote and newlines, so the text stays
                    // inside the single-quoted JavaScript literal. For example a'b becomes a\'b
                    // and yields getQRresultAndPush('a\'b').
                    result = result.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                }
                webView.loadUrl("javascript:getQRresultAndPush('" + result + "')");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. Once there is none, it posts refreshDeviceClass
        // so that listeners reload, and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            }
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("refreshDeviceClass");
            EventBus.getDefault().post(carrier);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    //获取权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permission = true;
        // Any single denial makes the whole result a denial. With an empty permissions array the
        // loop does not run and the result counts as granted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permission = false;
            }
        }
        if (permission) {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
            // Retries the action that asked for permission, whose check now passes.
            if (requestCode == PERMISSION_CODE_CAMERA1) {
                takePhoto();
            } else if (requestCode == PERMISSION_CODE_CAMERA2) {
                choosePhoto();
            }
        } else {
            // Releases the pending chooser callback, then offers the app settings screen.
            cancelPic();
            //权限确认框
            showMissingPermissionDialog();
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        // 取消，不做处理
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MeterActivityIn4.this.startAppSettings();
            }
        });
        // Non-cancelable, so the user must pick Cancel or Settings.
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context context) {
            this.mContext = context;
        }

        /**
         * 用于返回后台基本地址
         */
        @JavascriptInterface
        public String getBaseUrl() {
            // Returns an empty string unless the current page passes WebPageUtil.isAppPage against
            // firstUrl. Several getters below share this check.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(MeterActivityIn4.this, "baseUrl", "");
            return baseUrl;
        }

        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(MeterActivityIn4.this, "baidu_ak", "");
            return baiduAK;
        }

        /**
         * 用于返回访问权限token
         */
        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");

        }

        @JavascriptInterface
        public String getAppId() {
            // Reads identifiers held on the application object. getServiceId turns the numeric
            // service id into a string.
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        /**
         * 获取ip地址
         */
        @JavascriptInterface
        public String getIpAddress() {
if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";

            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        }

        @JavascriptInterface
        public String getShowLastData() {

            return (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
        }

        /**
         * 获取用户id
         */
        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";

            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        /**
         * 返回
         */
        @JavascriptInterface
        public void goBack() {
            finish();
        }

        /**
         * 页面跳转-扫描
         */
        @JavascriptInterface
        public void pushToZXActivity() {
            Intent scanIntent = new Intent(mContext, CaptureActivity.class);
            // The result goes to onActivityResult with code 999, which calls getQRresultAndPush in
            // the page.
            startActivityForResult(scanIntent, 999);
        }

        /**
         * 刷新设备分类页面
         */
        @JavascriptInterface
        public void refresh() {
            // Posts the same refreshDeviceClass event that the back key sends, but leaves this
            // screen open.
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("refreshDeviceClass");
            EventBus.getDefault().post(carrier);
        }

        @JavascriptInterface
        public void openFile(String url) {
            FileDisplayActivity.show(MeterActivityIn4.this, url);
        }
        @JavascriptInterface
        public String postLanguage(){
            // Only English gives "en"; any other language type gives "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";//英语
            }else{
                return "zh";//中文
            }
        }


    }
}
