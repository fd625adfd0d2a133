/*
 * Shows a photo-selection H5 page in a WebView and answers its file inputs with a photo from the
 * camera or the album. When the page opens a file chooser, the WebChromeClient stores the callback
 * and chooseUserPic shows a two-item bottom menu. takePhoto or choosePhoto then checks
 * permissions, runs the image picker, compresses the image and hands it to uploadPic. A dismissed
 * menu, a failed pick or a denied permission goes to cancelPic instead, and both paths clear the
 * stored callbacks. The bridge registered as "android" gives the page stored values, most of them
 * only after pageUrl is checked against firstUrl.
 */
package com.norralin.acrelapplication.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.norralin.acrelapplication.imagepickerdemo.WeChatPresenter;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.PermissionUtils;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.kongzue.dialogx.dialogs.BottomDialog;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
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

/**
 * 选择照片页面
 */
public class MeterActivityIn2 extends BaseActivity {

    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    Context mContext;
    private String firstUrl;
    /**
     * Written on the UI thread in onPageStarted but read by bridge methods on a WebView thread, so
     * it is volatile.
     */
    private volatile String pageUrl;

    //拍照上传的回调
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending chooser callbacks: uploadMessage comes from openFileChooser, uploadMessageAboveL
     * from onShowFileChooser. uploadPic or cancelPic hands each one a value once and then nulls
     * it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Request codes that onRequestPermissionsResult uses to resume takePhoto (25) or choosePhoto
     * (32) once the permissions are granted.
     */
    private final int PERMISSION_CODE_CAMERA1 = 25;
    private final int PERMISSION_CODE_CAMERA2 = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metermanage);
        ButterKnife.bind(this);
        mContext = this;
        initWebview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebview() {
        //重写WebViewClient类加载数据
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 6.0及以上由另一个onReceivedError处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The newer overload calls super, which passes main-frame errors to this one;
                    // returning on API 23 and later keeps the error page from loading twice.
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 这个方法在6.0才出现
                if (request.isForMainFrame()) {
                    // Only a main-frame failure shows the local error page; failed subresources
                    // leave the page in place.
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                //Bugly 监控js交互的webView已加载进度的方法
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // 这个方法是接受定位申请方法
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                    filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the result will arrive through filePathCallback,
                // which uploadPic or cancelPic later fulfils.
                uploadMessageAboveL = filePathCallback;
                chooseUserPic();
                return true;
            }

            // Not part of the public WebChromeClient API, so it carries no @Override; it takes the
            // single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                                        String capture) {
                uploadMessage = valueCallback;
                chooseUserPic();
            }
        });

        //webView 的参数设置
        WebSettings setting = webView.getSettings();
        setting.setGeolocationEnabled(true);//允许定位
        setting.setJavaScriptEnabled(true);//支持Js
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        //允许打开本地文件：type=file
        setting.setAllowFileAccess(true);

        // With isDebug 0 the page loads from base B and version V in shared preferences as
        // B/V/selectPhoto.html; otherwise the bundled asset loads, with file urls allowed to reach
        // other origins.
        if (Consts.isDebug == 0) {//线上
            setting.setAllowFileAccessFromFileURLs(false);
            setting.setAllowUniversalAccessFromFileURLs(false);
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/selectPhoto.html");
        } else {//线下
            setting.setAllowFileAccessFromFileURLs(true);
            setting.setAllowUniversalAccessFromFileURLs(true);
            webView.loadUrl(firstUrl = "file:///android_asset/devices/selectPhoto.html");//本地html文件
        }
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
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
            // An empty document stops the page before the view is detached and destroyed; nulling
            // webView makes a repeated call skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    //拍照
    @SuppressLint("MissingPermission")
    public void takePhoto() {
        //调用相机拍摄
        boolean isNext = PermissionUtils.checkPermissionFirst(this, PERMISSION_CODE_CAMERA1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        // If checkPermissionFirst returns false the method stops here; onRequestPermissionsResult
        // calls takePhoto again for code 25 once every permission is granted.
        if (!isNext) {
            return;
        }
        ImagePicker.takePhoto(this, null, false, new OnImagePickCompleteListener2() {
            @Override
            public void onImagePickComplete(ArrayList<ImageItem> items) {
                // Only the first picked item is used; an empty list does nothing.
                if (items.size() > 0) {
                    String picturePath = items.get(0).getPath();
                    File f = new File(picturePath);
                    File newFile = f;
                    // Compression caps the image at 2656 by 1992 with quality 80 and writes it to
                    // the picker directory. If it throws, newFile is still the original file,
                    // which is then uploaded uncompressed.
                    try {
                        //压缩后上传图片
                        newFile = new CompressHelper.Builder(MeterActivityIn2.this).setMaxHeight(1992.0f).setMaxWidth(2656.0f).setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(MeterActivityIn2.this).getPath()).setQuality(80).build()
                                .compressToFile(f);
                        // Deletes the original camera file through the overriding deleteFile. This
                        // line is skipped when compression throws, so the original that gets
                        // uploaded survives.
                        deleteFile(f.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadPic(newFile);
                }
            }

            @Override
            public void onPickFailed(PickerError error) {
                cancelPic();
            }
        });

    }

    //从相册选取图片
    public void choosePhoto() {
        boolean isNext = PermissionUtils.checkPermissionFirst(this, PERMISSION_CODE_CAMERA2,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        if (!isNext) {
            return;
        }
        // Multi-picker limited to one image, with GIF filtered out; the completion path mirrors
        // takePhoto.
        ImagePicker.withMulti(new WeChatPresenter()).setMaxCount(1).mimeTypes(MimeType.ofImage()).filterMimeTypes(MimeType.GIF).setSelectMode(0).pick(this, new OnImagePickCompleteListener2() {
            @Override
            public void onImagePickComplete(ArrayList<ImageItem> items) {
                if (items.size() > 0) {
                    String picturePath = items.get(0).getPath();
                    File f = new File(picturePath);
                    File newFile = f;

                    // Unlike the camera path, the album original is not deleted after compression.
                    try {
                        //压缩后上传图片
                        newFile = new CompressHelper.Builder(MeterActivityIn2.this)
                                .setMaxHeight(1992.0f)
                                .setMaxWidth(2656.0f)
                                .setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(MeterActivityIn2.this).getPath()).setQuality(80).build()
                                .compressToFile(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadPic(newFile);
                }
            }

            @Override
            public void onPickFailed(PickerError error) {
                cancelPic();
            }
        });
    }

    //文件删除
    @Override
    public boolean deleteFile(String filePath) {
        // Takes a full path rather than a private file name; it returns false for a missing path
        // or a directory, otherwise the result of File.delete.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * True from the moment the menu opens until an item is tapped, so onDismiss can tell a
     * dismissal without a choice from one that follows a tap.
     */
    private boolean cancel;

    //选择照相或者相册选择
    public void chooseUserPic() {
        cancel = true;
        BottomMenu.show(new String[]{getString(R.string.photograph), getString(R.string.select_from_album)}).setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
            @Override
            public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                cancel = false;
                if (index == 0) {
                    takePhoto();
                } else if (index == 1) {
                    choosePhoto();
                }
                return false;
            }
        }).setDialogLifecycleCallback(new DialogLifecycleCallback<BottomDialog>() {
            @Override
            public void onDismiss(BottomDialog dialog) {
                // Only a dismissal with no item chosen cancels; after a tap the picker flow
                // delivers or cancels the result itself.
                if (cancel) {
                    cancelPic();
                }
            }

        });
    }

    //把选好的图片交给H5
    public void uploadPic(File f) {
        Uri uri = null;
        if (f != null) {
            uri = Uri.fromFile(f);
        }
        // The media-scanner broadcast makes the new image file visible to gallery apps.
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.fromFile(f));
        sendBroadcast(scanIntent);
        // Whichever callback is pending receives the uri, wrapped in a one-element array for the
        // newer one, and is then cleared so the next chooser starts fresh.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
            uploadMessageAboveL = null;
        }
    }

    //取消上传图片
    public void cancelPic() {
        // With nothing pending this returns at once, so repeated cancels do nothing; otherwise
        // null tells the page the choice was cancelled.
        if (uploadMessage == null && uploadMessageAboveL == null) return;
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //按返回键操作并且不退出Webview程序，否则退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //拍照权限返回
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry marks the whole request as refused. An empty permissions array
        // leaves isPermissions true and resumes the action.
        boolean isPermissions = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//有权限没有通过
                isPermissions = false;
            }
        }
        //全部允许则继续操作，否则进行提示
        if (isPermissions) {//有权限，
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
            //这里做权限允许后的操作
            if (requestCode == PERMISSION_CODE_CAMERA1) {
                takePhoto();
            } else if (requestCode == PERMISSION_CODE_CAMERA2) {
                choosePhoto();
            }
        } else {
            // 弹出对话框告知用户需要权限
            cancelPic();
            showMissingPermissionDialog();
        }
    }

    /**
     * 显示提示对话框并引导用户到设置中心授权
     */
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

        // The positive button opens this app's system settings page; the negative one only closes
        // the dialog.
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // The dialog can't be dismissed by back or an outside tap, so one of its two buttons must
        // close it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" uri with this package name selects this app's details page in system
        // settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    //Android和js交互
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        //获取baseUrl
        @JavascriptInterface
        public String getBaseUrl() {
            // Returns "" unless WebPageUtil.isAppPage accepts pageUrl against firstUrl;
            // getBaiduAK, getToken, getIpAddress and getUserid use the same check, while getAppId,
            // getServiceId and getShowLastData answer on any page.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(MeterActivityIn2.this, "baseUrl", "");
            return baseUrl;
        }

        //百度地圖 ak
        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(MeterActivityIn2.this, "baidu_ak", "");
            return baiduAK;
        }

        //获取token
        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String token = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return token;
        }

        //获取appId
        @JavascriptInterface
        public String getAppId() {
            String appId = ((MyApplication) getApplicationContext()).appId;
            return appId;
        }

        //获取serviceId
        @JavascriptInterface
        public String getServiceId() {
            // lbsServiceId reaches the page as the text produced by String.valueOf.
            String serviceId = String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
            return serviceId;
        }

        //获取服务器地址
        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }

        //获取是否显示最近数据的设置
        @JavascriptInterface
        public String getShowLastData() {
            String showLastData = (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
            return showLastData;
        }

        //获取userid
        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String userid = (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
            return userid;
        }

        //返回键事件
        @JavascriptInterface
        public void goBack() {
            // Closes the activity at once, whatever the WebView history, unlike the back key.
            finish();
        }

        //同步语言环境
        @JavascriptInterface
        public String postLanguage() {
            // Any language type other than English reports "zh".
            return MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN ?
                    "en" : "zh";
        }

    }
}
