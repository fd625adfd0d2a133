/*
 * Assigns TimeAxisActivity's container, web view and floating button from the view tree and routes
 * button clicks to goTrack through a debouncing listener. The button's view is kept so unbind can
 * detach that listener; unbind then nulls every field and throws if it runs a second time.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TimeAxisActivity_ViewBinding implements Unbinder {
  private TimeAxisActivity target;

  /**
   * Held only so unbind can remove the click listener set in the constructor.
   */
  private View floatBtnView;

  public TimeAxisActivity_ViewBinding(TimeAxisActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TimeAxisActivity_ViewBinding(final TimeAxisActivity target, View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webviewContainer, "field 'webView'", WebView.class);
    // Fetched as a plain view first so the same instance gets both the typed field and the
    // listener.
    View view = Utils.findRequiredView(source, R.id.floatBtn, "field 'floatBtn' and method 'goTrack'");
    target.floatBtn = Utils.castView(view, R.id.floatBtn, "field 'floatBtn'", FloatingActionButton.class);
    floatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goTrack(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TimeAxisActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
    target.webView = null;
    target.floatBtn = null;

    floatBtnView.setOnClickListener(null);
    floatBtnView = null;
  }
}
