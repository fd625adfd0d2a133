/*
 * Wires an activity's top bar and image view to its fields by resource id, and clears them again
 * on unbind. The one-argument constructor searches the window's decor view, and the two-argument
 * one searches any given root view.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FileDisplayActivity_ViewBinding implements Unbinder {
  private FileDisplayActivity target;

  public FileDisplayActivity_ViewBinding(FileDisplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FileDisplayActivity_ViewBinding(FileDisplayActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, when the id is missing from the
    // layout or the view is not of the requested class.
    target.mTopbar = Utils.findRequiredViewAsType(source, R.id.topbar_openFile, "field 'mTopbar'", QMUITopBarLayout.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.mImage, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileDisplayActivity target = this.target;
    // Because target is nulled first, a second unbind call finds it already cleared and throws
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopbar = null;
    target.mImage = null;
  }
}
