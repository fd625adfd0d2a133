/*
 * ButterKnife view binding for VersionHistoryActivity. The constructor finds the container
 * LinearLayout and the com.tencent.smtt WebView by id under the given root, which defaults to the
 * window's decor view, and fails if either view is missing or has another type. unbind nulls both
 * fields and drops the target.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.tencent.smtt.sdk.WebView;

public class VersionHistoryActivity_ViewBinding implements Unbinder {
  private VersionHistoryActivity target;

  public VersionHistoryActivity_ViewBinding(VersionHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VersionHistoryActivity_ViewBinding(VersionHistoryActivity target, View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webContainer, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    VersionHistoryActivity target = this.target;
    // Because target is cleared right after this check, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
    target.webView = null;
  }
}
