/*
 * Connects LoginNewActivity's views and click handlers. Eight fields are filled by id from the
 * root view. The forgot-password button, the connect image and the login button get debounced
 * listeners that call forgetCLick, change and login. The three clicked views are kept in fields so
 * unbind can detach their listeners; unbind then nulls every bound field. It clears the target
 * first, so a second unbind throws.
 */
package com.norralin.acrelapplication;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.view.ClearEditText;

public class LoginNewActivity_ViewBinding implements Unbinder {
  private LoginNewActivity target;

  private View viewConnect_img;

  private View viewForgotPassBtn;

  private View viewLogin_button;

  @UiThread
  public LoginNewActivity_ViewBinding(LoginNewActivity target) {
    // Uses the window's decor view as the root; a missing id makes the lookup throw, so the layout
    // must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginNewActivity_ViewBinding(final LoginNewActivity target, View source) {
    this.target = target;

    View view;
    // user_edit and pass_edit are looked up as ClearEditText under the ids user_name and
    // user_pass; a view of another type at those ids fails the cast when binding.
    target.user_edit = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_edit'", ClearEditText.class);
    target.pass_edit = Utils.findRequiredViewAsType(source, R.id.user_pass, "field 'pass_edit'", ClearEditText.class);
    // forgotPassBtn is both the forgetPass field and a click target, so a single lookup supplies
    // both, and the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.forgotPassBtn, "field 'forgetPass' and method 'forgetCLick'");
    target.forgetPass = Utils.castView(view, R.id.forgotPassBtn, "field 'forgetPass'", Button.class);
    viewForgotPassBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetCLick(p0);
      }
    });
    target.backimg = Utils.findRequiredViewAsType(source, R.id.back_image, "field 'backimg'", ImageView.class);
    target.loginImg = Utils.findRequiredViewAsType(source, R.id.login_logo, "field 'loginImg'", ImageView.class);
    target.loginName = Utils.findRequiredViewAsType(source, R.id.login_appname, "field 'loginName'", TextView.class);
    target.rememberPass = Utils.findRequiredViewAsType(source, R.id.remember_pwd, "field 'rememberPass'", CheckBox.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.login_info, "field 'cardView'", CardView.class);
    // connect_img has no field on the activity; only its listener and the reference kept for
    // unbind come from this lookup.
    view = Utils.findRequiredView(source, R.id.connect_img, "method 'change'");
    viewConnect_img = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "method 'login'");
    viewLogin_button = view;
    // The debounced listener ignores a fast second tap, so login is not started twice from one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user_edit = null;
    target.pass_edit = null;
    target.forgetPass = null;
    target.backimg = null;
    target.loginImg = null;
    target.loginName = null;
    target.rememberPass = null;
    target.cardView = null;

    // Each kept view loses its listener before its reference is dropped, because the listeners
    // capture the activity.
    viewConnect_img.setOnClickListener(null);
    viewConnect_img = null;
    viewForgotPassBtn.setOnClickListener(null);
    viewForgotPassBtn = null;
    viewLogin_button.setOnClickListener(null);
    viewLogin_button = null;
  }
}
