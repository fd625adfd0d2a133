/*
 * Finds the five annotated views of ShowRoadActivity by id, assigns them to its fields, and clears
 * them on unbind. The one-argument constructor searches the activity's window decor view, so it
 * only works after the content view is set; each lookup fails when a view with that id is missing
 * or has another type.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.baidu.mapapi.map.MapView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ShowRoadActivity_ViewBinding implements Unbinder {
  private ShowRoadActivity target;

  public ShowRoadActivity_ViewBinding(ShowRoadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShowRoadActivity_ViewBinding(ShowRoadActivity target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mMapView'", MapView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", Button.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", Button.class);
    target.selectTimeBar = Utils.findRequiredViewAsType(source, R.id.selectTimeBar, "field 'selectTimeBar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShowRoadActivity target = this.target;
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.topBar = null;
    target.startTime = null;
    target.endTime = null;
    target.selectTimeBar = null;
  }
}
