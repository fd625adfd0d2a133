/*
 * Looks up an activity's container layout and its web view by resource id and assigns them to its
 * fields; unbind nulls both so the activity no longer holds the views.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.tencent.smtt.sdk.WebView;

public class FileManageActivity_ViewBinding implements Unbinder {
  private FileManageActivity target;

  public FileManageActivity_ViewBinding(FileManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FileManageActivity_ViewBinding(FileManageActivity target, View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", LinearLayout.class);
    // The field holds the com.tencent.smtt.sdk WebView type rather than the platform one, so the
    // view under webContainer must be of that class or the typed lookup fails.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webContainer, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    FileManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind throw above.
    this.target = null;

    target.mLinearLayout = null;
    target.webView = null;
  }
}
