package com.norralin.acrelapplication.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * A web address (Bundle loadUrl, e.g. "beian.miit.gov.cn"; http:// is added when it has no scheme).
 * The title is topbarInt when given, otherwise the page's own title.
 */
public class CommonWebHttpActivity extends BaseActivity {
    @BindView(R.id.topbar_commonWeb)
    QMUITopBarLayout topBarLayout;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonweb);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        String loadUrl = bundle == null ? null : bundle.getString("loadUrl");
        // getInt gives 0 when the extra is absent, so 0 means no fixed title. The value is final
        // so the chrome client below can read it.
        final int topbarInt = bundle == null ? 0 : bundle.getInt("topbarInt");
        if (topbarInt != 0) {
            topBarLayout.setTitle(topbarInt);
        }
        topBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when no fixed title was given, and an empty title
                // leaves the current one in place.
                if (topbarInt == 0 && !TextUtils.isEmpty(title)) {
                    topBarLayout.setTitle(title);
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (!TextUtils.isEmpty(loadUrl) && !loadUrl.contains("://")) {
            loadUrl = "http://" + loadUrl;
        }
        webView.loadUrl(loadUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back in the WebView's history while it has any; only on the first page does
        // the key fall through and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is blanked, removed from its container and destroyed. The field is then
            // nulled, so the null check skips this block if it runs again.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
