/*
 * Attaches EditInfoActivity's top bar and edit field to the views in its layout and releases them
 * on unbind. The one-argument constructor searches the window's decor view.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class EditInfoActivity_ViewBinding implements Unbinder {
  private EditInfoActivity target;

  public EditInfoActivity_ViewBinding(EditInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditInfoActivity_ViewBinding(EditInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has a different class, naming the field
    // in the message.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar_editinfo, "field 'mTopBar'", QMUITopBarLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.info_edit, "field 'editText'", EditText.class);
  }

  @Override
  public void unbind() {
    EditInfoActivity target = this.target;
    // unbind can run only once; afterwards both fields are null and a further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.editText = null;
  }
}
