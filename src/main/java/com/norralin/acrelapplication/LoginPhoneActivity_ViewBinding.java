/*
 * Connects LoginPhoneActivity's views and click handlers from the root view. Nine fields are
 * filled by id, including the send-code button, which gets no listener here. The forgot-password
 * button, the change_ip view and the login button get debounced listeners that call forgetCLick,
 * change and login. Those three views are kept so that unbind can detach their listeners. unbind
 * clears the target first, so it may run only once.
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

public class LoginPhoneActivity_ViewBinding implements Unbinder {
  private LoginPhoneActivity target;

  private View viewChange_ip;

  private View viewForgotPassBtn;

  private View viewButtonLogin;

  @UiThread
  public LoginPhoneActivity_ViewBinding(LoginPhoneActivity target) {
    // Binds against the decor view; a lookup of a missing id throws, so the layout must already be
    // in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginPhoneActivity_ViewBinding(final LoginPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.cardView = Utils.findRequiredViewAsType(source, R.id.login_info, "field 'cardView'", CardView.class);
    // The user and password inputs are ClearEditText views under ids user_name and user_pass;
    // another view type at those ids fails the cast during binding.
    target.user_edit = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_edit'", ClearEditText.class);
    target.pass_edit = Utils.findRequiredViewAsType(source, R.id.user_pass, "field 'pass_edit'", ClearEditText.class);
    target.loginImg = Utils.findRequiredViewAsType(source, R.id.login_logo, "field 'loginImg'", ImageView.class);
    // buttonSendCode is bound as a field only; this binding sets no click listener on it.
    target.buttonSendCode = Utils.findRequiredViewAsType(source, R.id.buttonSendCode, "field 'buttonSendCode'", Button.class);
    target.rememberPass = Utils.findRequiredViewAsType(source, R.id.remember_pwd, "field 'rememberPass'", CheckBox.class);
    // A single lookup of forgotPassBtn supplies both the forgetPass field and the click target
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.forgotPassBtn, "field 'forgetPass' and method 'forgetCLick'");
    target.forgetPass = Utils.castView(view, R.id.forgotPassBtn, "field 'forgetPass'", Button.class);
    viewForgotPassBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetCLick(p0);
      }
    });
    target.loginName = Utils.findRequiredViewAsType(source, R.id.login_appname, "field 'loginName'", TextView.class);
    target.backimg = Utils.findRequiredViewAsType(source, R.id.back_image, "field 'backimg'", ImageView.class);
    // change_ip gets a listener but no field; the reference exists only so unbind can remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.change_ip, "method 'change'");
    viewChange_ip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLogin, "method 'login'");
    viewButtonLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes a repeated unbind throw rather than silently clearing again.
    this.target = null;

    target.cardView = null;
    target.user_edit = null;
    target.pass_edit = null;
    target.loginImg = null;
    target.buttonSendCode = null;
    target.rememberPass = null;
    target.forgetPass = null;
    target.loginName = null;
    target.backimg = null;

    // Listeners are detached before the references drop, since each one holds the activity through
    // its captured target.
    viewChange_ip.setOnClickListener(null);
    viewChange_ip = null;
    viewForgotPassBtn.setOnClickListener(null);
    viewForgotPassBtn = null;
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
  }
}
