/*
 * Connects SelectTraceActivity's top bar and both time buttons to views found by id under a root
 * view, and clears those fields again on unbind.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SelectTraceActivity_ViewBinding implements Unbinder {
  private SelectTraceActivity target;

  public SelectTraceActivity_ViewBinding(SelectTraceActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup casts the found view to the field's type and fails with the field's name if the id
   * is absent.
   */
  public SelectTraceActivity_ViewBinding(SelectTraceActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", Button.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", Button.class);
  }

  /**
   * Clears the three fields and the target, so calling it twice throws IllegalStateException.
   */
  @Override
  public void unbind() {
    SelectTraceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.startTime = null;
    target.endTime = null;
  }
}
