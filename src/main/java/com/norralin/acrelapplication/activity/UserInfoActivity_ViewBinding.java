/*
 * Binds UserInfoActivity's group list and top bar by id and clears them on unbind. A lookup throws
 * on a missing or mistyped view, and a second unbind throws.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Searches the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    this.target = target;

    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
  }

  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
    target.topBar = null;
  }
}
