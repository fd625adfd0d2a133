/*
 * Shows a file from the app's assets folder in a WebView. The loadUrl extra is appended to the
 * asset path. The title comes from the string resource in topbarInt when that is nonzero.
 * JavaScript is on, and text zoom is fixed at 100 percent so the system font size does not rescale
 * the page. The back key walks the page history first, and onDestroy blanks, detaches and destroys
 * the WebView.
 */
package com.norralin.acrelapplication.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * A page bundled with the app (Bundle loadUrl, e.g. policy.html, from the assets folder) under the
 * title given as a string resource in topbarInt.
 */
public class CommonWebviewActivity extends BaseActivity {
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
        // getInt returns 0 for an absent extra, and 0 leaves the top bar's default title.
        int topbarInt = bundle == null ? 0 : bundle.getInt("topbarInt");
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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.loadUrl("file:///android_asset/" + loadUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key moves back through the pages opened in the WebView; only at the first page
        // does the default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
