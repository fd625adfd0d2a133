/*
 * Binds VersionFunctionActivity's container layout and its WebView, looking both up in the decor
 * view when only the activity is given. findRequiredViewAsType throws if an id is missing or has
 * the wrong type. unbind nulls both fields and throws IllegalStateException once the bindings are
 * already cleared.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.tencent.smtt.sdk.WebView;

public class VersionFunctionActivity_ViewBinding implements Unbinder {
  private VersionFunctionActivity target;

  public VersionFunctionActivity_ViewBinding(VersionFunctionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VersionFunctionActivity_ViewBinding(VersionFunctionActivity target, View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webContainer, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    VersionFunctionActivity target = this.target;
    // target is nulled on the first unbind, so a repeated call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
    target.webView = null;
  }
}
