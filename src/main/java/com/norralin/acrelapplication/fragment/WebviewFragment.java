/*
 * Loads a given address into a Tencent SDK WebView and lets the page call back into the app.
 * ButterKnife binds the container, web view and progress bar in onCreateView. initWebview, run
 * from onViewCreated, configures the view and starts the load, and onDestroyView tears the web
 * view down before unbinding. The WebViewClient drives the progress bar and records each page's
 * address in pageUrl, which the bridge compares with url before handing stored values to
 * JavaScript.
 */
package com.norralin.acrelapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.VideoActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import me.jingbin.progress.WebProgress;

/**
 * One web tab of ViewPagerActivity: loads the full address given to newInstance, with a
 * progress bar while the page loads and the station pages' bridge (getfSubid etc.).
 */
public class WebviewFragment extends Fragment {
    /**
     * Filled by ButterKnife.bind in onCreateView and cleared by unbinder.unbind in onDestroyView;
     * the null checks on webView and mProgress cover the time outside that span.
     */
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    @BindView(R.id.progress)
    WebProgress mProgress;
    private Unbinder unbinder;
    /**
     * Address from newInstance; initWebview loads it, and the bridge compares the current page
     * against it.
     */
    private String url;
    /**
     * Written in onPageStarted and read by the bridge methods; volatile makes each write visible
     * to whichever thread runs them.
     */
    private volatile String pageUrl;

    public static WebviewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        // Binding must come before initWebview, which uses webView and mProgress.
        unbinder = ButterKnife.bind(this, root);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebview();
    }

    public void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation updates pageUrl, so bridge checks use the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
                // The bar shows from page start to page finish, and onProgressChanged fills it in
                // between.
                mProgress.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.hide();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On Android M and later, the request-based overload below loads the error page,
                // so this one returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                view.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document is replaced by showError.html; failed sub-resources
                // leave the page alone.
                if (request.isForMainFrame()) view.loadUrl("file:///android_asset/devices/showError.html");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Skips progress callbacks once the binding has been cleared.
                if (mProgress != null) mProgress.setWebProgress(progress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(url);
        // Exposed to page scripts as window.android.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "android");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unloads the page, clears history and detaches the view from its container before
        // destroying it.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
        }
        super.onDestroyView();
        // Unbinding comes last because the teardown above still uses the bound webView and
        // mLinearLayout fields.
        unbinder.unbind();
    }

    /**
     * Guarded readers return an empty string, and setSpItem does nothing, when
     * WebPageUtil.isAppPage rejects the current page against url. getAppId, getServiceId,
     * getfSubid, getShowLastData, postLanguage and the navigation methods run for any page.
     */
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, url)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
        }

        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, url)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "baidu_ak", "");
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, url)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
        }

        @JavascriptInterface
        public String getAppId() {
            return ((MyApplication) mContext.getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) mContext.getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getfSubid() {
            // Returns whatever the static Consts.fSubid holds at call time.
            return Consts.fSubid;
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, url)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        }

        @JavascriptInterface
        public String getShowLastData() {
            return (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, url)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public void setSpItem(String key, String value) {
            if (!WebPageUtil.isAppPage(pageUrl, url)) return;
            // The page picks both key and value, and the write lands in the same preferences the
            // native code reads.
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, url)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, key, "");
        }

        @JavascriptInterface
        public String postLanguage() {
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                // Every language setting other than English is reported as zh.
                return "en";
            } else {
                return "zh";
            }
        }

        @JavascriptInterface
        public void goBack() {
            // Finishes the whole hosting activity, not just this tab, and does nothing when the
            // fragment is detached.
            if (getActivity() != null) getActivity().finish();
        }

        @JavascriptInterface
        public void videoWatch(String subId) {
            Intent in = new Intent(mContext, VideoActivity.class);
            in.putExtra("videoSubId", subId);
            // Fragment.startActivity needs the fragment attached and throws IllegalStateException
            // otherwise.
            startActivity(in);
        }

        @JavascriptInterface
        public void goToMap(String lat, String lon, String address) {
            // Passes the page's strings through unchanged; GoMapUtil handles parsing and display.
            GoMapUtil.showMapGoOption(getActivity(), lat, lon, address);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum) {
            // ACTION_DIAL only opens the dialer with the number filled in (123 becomes tel:123),
            // so no call permission is needed.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
        }
    }
}
