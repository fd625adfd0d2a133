/*
 * Looks up the views of a WatchingActivityForPV, stores them in its fields and routes clicks on
 * the toLocal view to onViewClick2; unbind undoes both. The one-argument constructor searches the
 * activity's window decor view, while the two-argument one searches any given root. Each lookup
 * throws if its id is missing or holds a view of the wrong type. unbind can run only once per
 * binding, and a second call throws.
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

public class WatchingActivityForPV_ViewBinding implements Unbinder {
  private WatchingActivityForPV target;

  /**
   * Kept only so unbind can remove the click listener it was given.
   */
  private View view7f09051c;

  public WatchingActivityForPV_ViewBinding(WatchingActivityForPV target) {
    this(target, target.getWindow().getDecorView());
  }

  public WatchingActivityForPV_ViewBinding(final WatchingActivityForPV target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_home, "field 'topBar'", QMUITopBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rec, "field 'recyclerView'", RecyclerView.class);
    target.gridRec = Utils.findRequiredViewAsType(source, R.id.grid, "field 'gridRec'", RecyclerView.class);
    target.callNum = Utils.findRequiredViewAsType(source, R.id.callNum, "field 'callNum'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", QMUIPullRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroller, "field 'scrollView'", NestedScrollView.class);
    target.realTimePower = Utils.findRequiredViewAsType(source, R.id.realTimePower, "field 'realTimePower'", TextView.class);
    view7f09051c = Utils.findRequiredView(source, R.id.toLocal, "method 'onViewClick2'");
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled, then passes the clicked view to onViewClick2.
    view7f09051c.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick2(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WatchingActivityForPV target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind fail the check above instead of
    // clearing the fields again.
    this.target = null;

    target.topBar = null;
    target.recyclerView = null;
    target.gridRec = null;
    target.callNum = null;
    target.refreshLayout = null;
    target.scrollView = null;
    target.realTimePower = null;

    // Removing the listener drops its hold on the activity along with the cleared fields.
    view7f09051c.setOnClickListener(null);
    view7f09051c = null;
  }
}
