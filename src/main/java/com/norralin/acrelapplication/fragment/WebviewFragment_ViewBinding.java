/*
 * Connects WebviewFragment's fields to views in its layout and clears them again. The constructor
 * looks up the container, web view and progress bar by id, failing if one is missing or of another
 * type, and unbind sets all three fields back to null.
 */
package com.norralin.acrelapplication.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.tencent.smtt.sdk.WebView;

import me.jingbin.progress.WebProgress;

public class WebviewFragment_ViewBinding implements Unbinder {
    private WebviewFragment target;

    public WebviewFragment_ViewBinding(WebviewFragment target, View source) {
        this.target = target;

        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", LinearLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webContainer, "field 'webView'", WebView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", WebProgress.class);
    }

    @Override
    public void unbind() {
        WebviewFragment target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.mLinearLayout = null;
        target.webView = null;
        target.mProgress = null;
    }
}
