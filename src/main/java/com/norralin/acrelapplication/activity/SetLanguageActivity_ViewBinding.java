/*
 * Fills the two view fields that SetLanguageActivity marks with BindView by looking them up by id
 * under a root view, and nulls them again on unbind. The one-argument constructor uses the
 * window's decor view as that root.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class SetLanguageActivity_ViewBinding implements Unbinder {
  private SetLanguageActivity target;

  public SetLanguageActivity_ViewBinding(SetLanguageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetLanguageActivity_ViewBinding(SetLanguageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and names
    // the field in its message.
    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.topbar_setLanguage, "field 'topBarLayout'", QMUITopBarLayout.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.lanListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    SetLanguageActivity target = this.target;
    // target is cleared before the fields, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarLayout = null;
    target.mGroupListView = null;
  }
}
