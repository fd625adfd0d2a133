/*
 * Wires TracePermissionActivity's view fields to views found by id, and clears them again. The
 * one-argument constructor searches the window's decor view, while the two-argument one takes any
 * root. Each lookup throws if the id is missing or the view has a different type. unbind may run
 * only once: it drops the target reference first, so a second call throws.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TracePermissionActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between binding and unbind; null afterwards marks the bindings as
   * cleared.
   */
  private TracePermissionActivity target;

  @UiThread
  public TracePermissionActivity_ViewBinding(TracePermissionActivity target) {
    // The content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TracePermissionActivity_ViewBinding(TracePermissionActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the exception when the view is missing or mistyped. Note
    // that openBtn, further down, is bound to the id openOp.
    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBarLayout'", QMUITopBarLayout.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
    target.text4 = Utils.findRequiredViewAsType(source, R.id.text4, "field 'text4'", TextView.class);
    target.text5 = Utils.findRequiredViewAsType(source, R.id.text5, "field 'text5'", TextView.class);
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", ImageView.class);
    target.image3 = Utils.findRequiredViewAsType(source, R.id.image3, "field 'image3'", ImageView.class);
    target.image4 = Utils.findRequiredViewAsType(source, R.id.image4, "field 'image4'", ImageView.class);
    target.image5 = Utils.findRequiredViewAsType(source, R.id.image5, "field 'image5'", ImageView.class);
    target.openedText = Utils.findRequiredViewAsType(source, R.id.openedText, "field 'openedText'", TextView.class);
    target.openBtn = Utils.findRequiredViewAsType(source, R.id.openOp, "field 'openBtn'", Button.class);
  }

  @Override
  public void unbind() {
    TracePermissionActivity target = this.target;
    // target doubles as the bound flag, so a repeated unbind fails here instead of nulling fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so the binding no longer references the activity.
    this.target = null;

    // Every field assigned in the constructor is set back to null, so the activity holds no bound
    // views after unbind.
    target.topBarLayout = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.text4 = null;
    target.text5 = null;
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.image4 = null;
    target.image5 = null;
    target.openedText = null;
    target.openBtn = null;
  }
}
