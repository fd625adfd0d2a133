/*
 * Wires the two views of AppSettingActivity. The one-argument constructor searches under the
 * window's decor view, each view is found by id and must exist with the expected type, and unbind
 * clears both fields.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class AppSettingActivity_ViewBinding implements Unbinder {
  private AppSettingActivity target;

  public AppSettingActivity_ViewBinding(AppSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppSettingActivity_ViewBinding(AppSettingActivity target, View source) {
    this.target = target;

    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_settingWeb, "field 'topBar'", QMUITopBarLayout.class);
  }

  @Override
  public void unbind() {
    AppSettingActivity target = this.target;
    // Calling unbind a second time throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
    target.topBar = null;
  }
}
