/*
 * Binds ChangePassActivity's top bar, the three password inputs and the account label by id from
 * the root view, and nulls all five in unbind. It sets no click listeners, so unbind has no
 * listeners to detach.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ChangePassActivity_ViewBinding implements Unbinder {
  private ChangePassActivity target;

  @UiThread
  public ChangePassActivity_ViewBinding(ChangePassActivity target) {
    // Uses the window's decor view as the root; a missing id throws during lookup, so the layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePassActivity_ViewBinding(ChangePassActivity target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar_changePass, "field 'mTopBar'", QMUITopBarLayout.class);
    target.oldPass = Utils.findRequiredViewAsType(source, R.id.last_pass, "field 'oldPass'", EditText.class);
    target.newPass = Utils.findRequiredViewAsType(source, R.id.new_pass, "field 'newPass'", EditText.class);
    target.confirmPass = Utils.findRequiredViewAsType(source, R.id.confirm_pass, "field 'confirmPass'", EditText.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangePassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so calling unbind a second time throws instead of nulling the
    // fields again.
    this.target = null;

    target.mTopBar = null;
    target.oldPass = null;
    target.newPass = null;
    target.confirmPass = null;
    target.account = null;
  }
}
