/*
 * Fills the three view fields of ViewPagerActivity from the views with the matching ids, and
 * clears them in unbind.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.NoScrollViewPager;
import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ViewPagerActivity_ViewBinding implements Unbinder {
  private ViewPagerActivity target;

  @UiThread
  public ViewPagerActivity_ViewBinding(ViewPagerActivity target) {
    // The decor view is the source, so the whole activity hierarchy is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewPagerActivity_ViewBinding(ViewPagerActivity target, View source) {
    this.target = target;

    // Throws when an id is missing or has the wrong view type.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_menu, "field 'topBar'", QMUITopBarLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'pager'", NoScrollViewPager.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewPagerActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.pager = null;
    target.mTabSegment = null;
  }
}
