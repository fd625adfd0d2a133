/*
 * Fills the five view fields of VideoPlayerActivity with the views that have the matching ids
 * under a source view, and sets them back to null in unbind.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.videogo.widget.TitleBar;

import org.videolan.libvlc.util.VLCVideoLayout;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    // Uses the window's decor view as the source, so the whole activity hierarchy is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name goes into that message.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_feedback, "field 'topBar'", QMUITopBarLayout.class);
    target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", VLCVideoLayout.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rlLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.mLandscapeTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar_landscape, "field 'mLandscapeTitleBar'", TitleBar.class);
    target.fullBtn = Utils.findRequiredViewAsType(source, R.id.fullscreen_button, "field 'fullBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // unbind works once: it clears target first, so a second call throws instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.mVideoLayout = null;
    target.relativeLayout = null;
    target.mLandscapeTitleBar = null;
    target.fullBtn = null;
  }
}
