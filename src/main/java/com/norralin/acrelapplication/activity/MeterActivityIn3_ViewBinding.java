/*
 * Binds the views of MeterActivityIn3's layout into its fields and clears them again. The
 * constructor looks up container and webContainer and assigns them to mLinearLayout and webView;
 * unbind nulls both fields.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;

public class MeterActivityIn3_ViewBinding implements Unbinder {
  private MeterActivityIn3 target;

  public MeterActivityIn3_ViewBinding(MeterActivityIn3 target) {
    // Searches the window's decor view, so setContentView must run first.
    this(target, target.getWindow().getDecorView());
  }

  public MeterActivityIn3_ViewBinding(MeterActivityIn3 target, View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webContainer, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    MeterActivityIn3 target = this.target;
    // Unbinding twice throws since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
    target.webView = null;
  }
}
