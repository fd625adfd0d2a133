/*
 * Wires an IpAddressActivity's views into its fields and routes taps on two image views to its
 * showPop and showPopTip methods; unbind undoes all of it. The constructor looks up each view by
 * id under a source view and fails if one is missing or of the wrong type. The two clickable views
 * are kept here so unbind can later detach their listeners.
 */
package com.norralin.acrelapplication;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.view.ClearEditText;

public class IpAddressActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null afterwards marks this binding as spent.
     */
    private IpAddressActivity target;

    /**
     * Held only so unbind can remove this view's click listener.
     */
    private View popImageView;

    private View popTipView;

    public IpAddressActivity_ViewBinding(IpAddressActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public IpAddressActivity_ViewBinding(final IpAddressActivity target, View source) {
        this.target = target;

        target.editText = Utils.findRequiredViewAsType(source, R.id.ipaddress_edit, "field 'editText'", ClearEditText.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'button'", Button.class);
        target.fangkebutton = Utils.findRequiredViewAsType(source, R.id.fangke_Btn, "field 'fangkebutton'", Button.class);
        // Throws if the id is absent; the description string names the field and method in that
        // error message.
        View view = Utils.findRequiredView(source, R.id.showPop, "field 'popImage' and method 'showPop'");
        target.popImage = Utils.castView(view, R.id.showPop, "field 'popImage'", ImageView.class);
        this.popImageView = view;
        // The debouncing listener filters out rapid repeat taps before calling showPop.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.showPop();
            }
        });
        view = Utils.findRequiredView(source, R.id.showPopTip, "field 'popTip' and method 'showPopTip'");
        target.popTip = Utils.castView(view, R.id.showPopTip, "field 'popTip'", ImageView.class);
        this.popTipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.showPopTip();
            }
        });
        target.agreeCheckbox = Utils.findRequiredViewAsType(source, R.id.agree_checkbox, "field 'agreeCheckbox'", CheckBox.class);
        target.linkSpan = Utils.findRequiredViewAsType(source, R.id.privacy_policy, "field 'linkSpan'", TextView.class);
        target.linkSpan2 = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'linkSpan2'", TextView.class);

    }

    @Override
    public void unbind() {
        IpAddressActivity target = this.target;
        // A second call throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText = null;
        target.button = null;
        target.fangkebutton = null;
        target.popImage = null;
        target.popTip = null;
        target.agreeCheckbox = null;
        target.linkSpan = null;
        target.linkSpan2 = null;

        // Detaching the listeners drops the anonymous classes that capture target, so the views no
        // longer hold the activity.
        this.popImageView.setOnClickListener(null);
        this.popImageView = null;
        this.popTipView.setOnClickListener(null);
        this.popTipView = null;
    }
}
