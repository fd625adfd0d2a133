/*
 * Connects LoginActivity's fields and click handlers to the views found under a root view, and
 * undoes that in unbind. The constructor looks up each required view by id and stores it in the
 * activity's field. It attaches debounced listeners that call showPop and login, and keeps the two
 * clicked views so unbind can detach those listeners later.
 */
package com.norralin.acrelapplication;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewShowPop;

  private View viewBtn_main;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the window's decor view; a lookup of a missing id throws, so the activity's
    // layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.user_edit = Utils.findRequiredViewAsType(source, R.id.user_edit, "field 'user_edit'", EditText.class);
    target.pass_edit = Utils.findRequiredViewAsType(source, R.id.pass_edit, "field 'pass_edit'", EditText.class);
    target.ip_edit = Utils.findRequiredViewAsType(source, R.id.ip_edit, "field 'ip_edit'", EditText.class);
    target.user_clear = Utils.findRequiredViewAsType(source, R.id.user_clear, "field 'user_clear'", ImageView.class);
    target.pass_clear = Utils.findRequiredViewAsType(source, R.id.pass_clear, "field 'pass_clear'", ImageView.class);
    target.ip_clear = Utils.findRequiredViewAsType(source, R.id.ip_clear, "field 'ip_clear'", ImageView.class);
    target.rememberPass = Utils.findRequiredViewAsType(source, R.id.remember_pwd, "field 'rememberPass'", CheckBox.class);
    // One lookup of showPop feeds both the popImage field and its click listener; the description
    // string names both uses for the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.showPop, "field 'popImage' and method 'showPop'");
    target.popImage = Utils.castView(view, R.id.showPop, "field 'popImage'", ImageView.class);
    viewShowPop = view;
    // The debounced listener drops a rapid repeat click, so one double tap does not call showPop
    // or login twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPop();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_main, "method 'login'");
    viewBtn_main = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind finds it null and throws instead of clearing
    // the fields again.
    this.target = null;

    target.user_edit = null;
    target.pass_edit = null;
    target.ip_edit = null;
    target.user_clear = null;
    target.pass_clear = null;
    target.ip_clear = null;
    target.rememberPass = null;
    target.popImage = null;

    // Listeners are removed before the view references are dropped, because each anonymous
    // listener captures the activity.
    viewShowPop.setOnClickListener(null);
    viewShowPop = null;
    viewBtn_main.setOnClickListener(null);
    viewBtn_main = null;
  }
}
