/*
 * Binds two views of a LechangeFragment from its root view and clears them again; unbind nulls
 * both fields and the target reference, so a second unbind throws IllegalStateException.
 */
package com.norralin.acrelapplication.lechange;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;

public class LechangeFragment_ViewBinding implements Unbinder {
  private LechangeFragment target;

  @UiThread
  public LechangeFragment_ViewBinding(LechangeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, naming the
    // quoted field in the message.
    target.list_video = Utils.findRequiredViewAsType(source, R.id.list_video, "field 'list_video'", RecyclerView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.rootContainer, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LechangeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_video = null;
    target.linearLayout = null;
  }
}
