/*
 * Binds the seven view fields of VersionActivity to their layout ids and clears them again. The
 * one-argument constructor searches the window's decor view. findRequiredViewAsType throws if an
 * id is missing or has another view type, so each layout that onCreate may choose must contain all
 * seven ids. unbind nulls every field and may run only once.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class VersionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a second unbind call finds null and throws IllegalStateException.
   */
  private VersionActivity target;

  public VersionActivity_ViewBinding(VersionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VersionActivity_ViewBinding(VersionActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_version, "field 'topBar'", QMUITopBarLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.versionText, "field 'textView'", TextView.class);
    target.copyRight = Utils.findRequiredViewAsType(source, R.id.copyRight, "field 'copyRight'", TextView.class);
    target.groupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'groupListView'", QMUIGroupListView.class);
    target.linkSpan = Utils.findRequiredViewAsType(source, R.id.linkSpan, "field 'linkSpan'", TextView.class);
    target.linkSpan2 = Utils.findRequiredViewAsType(source, R.id.linkSpan2, "field 'linkSpan2'", TextView.class);
    target.linkIndexCase = Utils.findRequiredViewAsType(source, R.id.linkIndexCase, "field 'linkIndexCase'", TextView.class);
  }

  @Override
  public void unbind() {
    VersionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.textView = null;
    target.copyRight = null;
    target.groupListView = null;
    target.linkSpan = null;
    target.linkSpan2 = null;
    target.linkIndexCase = null;
  }
}
