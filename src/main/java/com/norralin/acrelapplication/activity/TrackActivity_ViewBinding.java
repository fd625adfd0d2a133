/*
 * Fills the four annotated view fields of TrackActivity by id, then clears them on unbind.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.baidu.mapapi.map.MapView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TrackActivity_ViewBinding implements Unbinder {
  private TrackActivity target;

  public TrackActivity_ViewBinding(TrackActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public TrackActivity_ViewBinding(TrackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has another type; the quoted field
    // name goes into that error.
    target.sosBtn = Utils.findRequiredViewAsType(source, R.id.startOrStop, "field 'sosBtn'", Button.class);
    target.queryBtn = Utils.findRequiredViewAsType(source, R.id.queryLine, "field 'queryBtn'", Button.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.tracing_mapView, "field 'mapView'", MapView.class);
  }

  @Override
  public void unbind() {
    TrackActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sosBtn = null;
    target.queryBtn = null;
    target.topBar = null;
    target.mapView = null;
  }
}
