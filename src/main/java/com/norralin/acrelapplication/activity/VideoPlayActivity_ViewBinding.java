/*
 * ButterKnife view binding for VideoPlayActivity. It fills the top bar, the video player and a
 * text view by id under the given root, which defaults to the window's decor view, and fails if a
 * view is missing or has another type. unbind nulls the three fields and drops the target.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import xyz.doikki.videoplayer.player.VideoView;

public class VideoPlayActivity_ViewBinding implements Unbinder {
  private VideoPlayActivity target;

  public VideoPlayActivity_ViewBinding(VideoPlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoPlayActivity_ViewBinding(VideoPlayActivity target, View source) {
    this.target = target;

    // Field names differ from their ids: topBar comes from topbar_feedback and textView from
    // updateLog.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_feedback, "field 'topBar'", QMUITopBarLayout.class);
    target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", VideoView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.updateLog, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.player = null;
    target.textView = null;
  }
}
