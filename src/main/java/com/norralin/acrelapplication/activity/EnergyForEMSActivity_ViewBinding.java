/*
 * Binds EnergyForEMSActivity's container and web view by id. The one-argument constructor searches
 * the window's decor view, and the two-argument one searches any given root. unbind nulls both
 * fields once; a second call throws IllegalStateException.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.view.X5WebView;

public class EnergyForEMSActivity_ViewBinding implements Unbinder {
    private EnergyForEMSActivity target;

    @UiThread
    public EnergyForEMSActivity_ViewBinding(EnergyForEMSActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EnergyForEMSActivity_ViewBinding(EnergyForEMSActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws with a message naming the field if the id is absent or the
        // view has another type.
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLinearLayout'", LinearLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webContainer, "field 'webView'", X5WebView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EnergyForEMSActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinearLayout = null;
        target.webView = null;
    }
}
