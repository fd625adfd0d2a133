/*
 * Connects NewHomeFragment's newHome_rec and topImage fields to views in an inflated layout, and
 * sets them back to null on unbind. Each id must be present with the stated type, or the
 * constructor throws.
 */
package com.norralin.acrelapplication.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;

public class NewHomeFragment_ViewBinding implements Unbinder {
  private NewHomeFragment target;

  @UiThread
  public NewHomeFragment_ViewBinding(NewHomeFragment target, View source) {
    this.target = target;

    target.newHome_rec = Utils.findRequiredViewAsType(source, R.id.newHome_rec, "field 'newHome_rec'", RecyclerView.class);
    target.topImage = Utils.findRequiredViewAsType(source, R.id.top_image, "field 'topImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    NewHomeFragment target = this.target;
    // A second unbind throws, because the first one already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newHome_rec = null;
    target.topImage = null;
  }
}
