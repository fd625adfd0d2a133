/*
 * Binds the two views of AccountAndSecutityActivity to its fields by id, and clears those fields
 * again on unbind.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class AccountAndSecutityActivity_ViewBinding implements Unbinder {
  private AccountAndSecutityActivity target;

  public AccountAndSecutityActivity_ViewBinding(AccountAndSecutityActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public AccountAndSecutityActivity_ViewBinding(AccountAndSecutityActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view has another
    // type.
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_settingWeb, "field 'topBar'", QMUITopBarLayout.class);
  }

  @Override
  public void unbind() {
    AccountAndSecutityActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
    target.topBar = null;
  }
}
