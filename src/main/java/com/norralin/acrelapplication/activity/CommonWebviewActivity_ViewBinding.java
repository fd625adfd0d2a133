/*
 * Attaches CommonWebviewActivity's top bar, container and web view fields to the views in its
 * layout and releases them on unbind. Without an explicit root, the lookup starts at the window's
 * decor view.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class CommonWebviewActivity_ViewBinding implements Unbinder {
  private CommonWebviewActivity target;

  public CommonWebviewActivity_ViewBinding(CommonWebviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CommonWebviewActivity_ViewBinding(CommonWebviewActivity target, View source) {
    this.target = target;

    // A missing id, or a view of a different class than the one named, makes the lookup throw,
    // naming the field in the message.
    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.topbar_commonWeb, "field 'topBarLayout'", QMUITopBarLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webContainer, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    CommonWebviewActivity target = this.target;
    // A second unbind throws because the target was already set to null; after the first call the
    // three view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarLayout = null;
    target.mLinearLayout = null;
    target.webView = null;
  }
}
