/*
 * Fills the view fields of a WatchingActivity, including the addr text view, from ids under a root
 * view and sends clicks on toLocal to onViewClick2. It matches the PV binding but has no callNum
 * or realTimePower. Each lookup throws when an id is absent or of the wrong type, so the layout
 * must contain all seven ids. unbind clears the fields and the listener once, and a second call
 * throws.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public class WatchingActivity_ViewBinding implements Unbinder {
  private WatchingActivity target;

  private View view7f09051c;

  public WatchingActivity_ViewBinding(WatchingActivity target) {
    // Searching from the decor view covers the whole window content of the activity.
    this(target, target.getWindow().getDecorView());
  }

  public WatchingActivity_ViewBinding(final WatchingActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_home, "field 'topBar'", QMUITopBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rec, "field 'recyclerView'", RecyclerView.class);
    target.gridRec = Utils.findRequiredViewAsType(source, R.id.grid, "field 'gridRec'", RecyclerView.class);
    target.addr = Utils.findRequiredViewAsType(source, R.id.addr, "field 'addr'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", QMUIPullRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroller, "field 'scrollView'", NestedScrollView.class);
    view7f09051c = Utils.findRequiredView(source, R.id.toLocal, "method 'onViewClick2'");
    view7f09051c.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick2(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WatchingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes any later unbind call throw.
    this.target = null;

    target.topBar = null;
    target.recyclerView = null;
    target.gridRec = null;
    target.addr = null;
    target.refreshLayout = null;
    target.scrollView = null;

    // Detaching the listener releases its reference to the activity together with the nulled
    // fields.
    view7f09051c.setOnClickListener(null);
    view7f09051c = null;
  }
}
