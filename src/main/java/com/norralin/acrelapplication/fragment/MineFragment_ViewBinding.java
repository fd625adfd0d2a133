/*
 * Wires a MineFragment's views from its root view into the fragment's fields, and routes clicks on
 * the user icon and the logout view to chooseUserPic and loginOut. The constructor does every
 * lookup at once and throws if a required view is missing or has the wrong type. unbind reverses
 * this by clearing the fields and both listeners, and it may run only once per instance.
 */
package com.norralin.acrelapplication.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  private View view7f090583;

  private View view7f0902b2;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    view = Utils.findRequiredView(source, R.id.user_icon, "field 'mImageView' and method 'chooseUserPic'");
    target.mImageView = Utils.castView(view, R.id.user_icon, "field 'mImageView'", QMUIRadiusImageView.class);
    // Kept so that unbind can take the click listener off this same view after the fragment fields
    // are nulled.
    view7f090583 = view;
    // Debounced, so a quick double tap calls chooseUserPic only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseUserPic(p0);
      }
    });
    target.userText = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userText'", TextView.class);
    target.userTele = Utils.findRequiredViewAsType(source, R.id.user_tele, "field 'userTele'", TextView.class);
    target.topImage = Utils.findRequiredViewAsType(source, R.id.ima, "field 'topImage'", ImageView.class);
    // The logout view is only a click target and no fragment field holds it, so view7f0902b2 is
    // its only reference.
    view = Utils.findRequiredView(source, R.id.logout, "method 'loginOut'");
    view7f0902b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginOut(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
    target.mImageView = null;
    target.userText = null;
    target.userTele = null;
    target.topImage = null;

    view7f090583.setOnClickListener(null);
    view7f090583 = null;
    view7f0902b2.setOnClickListener(null);
    view7f0902b2 = null;
  }
}
