/*
 * ButterKnife view binding for VideoActivity. It fills list_video, linearLayout and topBarLayout
 * from the list_video, rootContainer and topbar ids under the given root view, which defaults to
 * the window's decor view, and fails if a view is missing or has the wrong type. unbind clears the
 * three fields and the target reference.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  public VideoActivity_ViewBinding(VideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The lookup searches the given root, so the layout has to be set on the activity before this
   * runs.
   */
  public VideoActivity_ViewBinding(VideoActivity target, View source) {
    this.target = target;

    target.list_video = Utils.findRequiredViewAsType(source, R.id.list_video, "field 'list_video'", RecyclerView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.rootContainer, "field 'linearLayout'", LinearLayout.class);
    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBarLayout'", QMUITopBarLayout.class);
  }

  @Override
  public void unbind() {
    VideoActivity target = this.target;
    // Because target is cleared just below, any second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_video = null;
    target.linearLayout = null;
    target.topBarLayout = null;
  }
}
