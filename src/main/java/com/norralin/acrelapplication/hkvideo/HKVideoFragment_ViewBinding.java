/*
 * Sets HKVideoFragment's linearLayout and list_video from the rootContainer and list_video views
 * of the inflated layout, and nulls both on unbind. If either view is missing or of another type,
 * the constructor throws.
 */
package com.norralin.acrelapplication.hkvideo;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;

public class HKVideoFragment_ViewBinding implements Unbinder {
  private HKVideoFragment target;

  @UiThread
  public HKVideoFragment_ViewBinding(HKVideoFragment target, View source) {
    this.target = target;

    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.rootContainer, "field 'linearLayout'", LinearLayout.class);
    target.list_video = Utils.findRequiredViewAsType(source, R.id.list_video, "field 'list_video'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HKVideoFragment target = this.target;
    // The first unbind clears the target, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayout = null;
    target.list_video = null;
  }
}
