/*
 * Binds FeedbackActivity's top bar and message field and routes clicks on submit_feedback to
 * feedbackSubmit. The constructor keeps the clicked view so unbind can detach its listener. unbind
 * nulls the activity's fields and throws IllegalStateException if called a second time.
 */
package com.norralin.acrelapplication.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;

    private View submitFeedbackView;
    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
        this.target = target;

        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar_feedback, "field 'topBar'", QMUITopBarLayout.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'editText'", EditText.class);
        // Fails with an exception naming feedbackSubmit if the layout has no submit_feedback view.
        View view = Utils.findRequiredView(source, R.id.submit_feedback, "method 'feedbackSubmit'");
        submitFeedbackView = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives right after another,
        // before feedbackSubmit's own FastClickUtil check runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.feedbackSubmit(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
        target.editText = null;

        // Removing the listener drops its reference to the activity held through the captured
        // target.
        submitFeedbackView.setOnClickListener(null);
        submitFeedbackView = null;
    }
}
