// Stand-in for QMUI 1.x (not served here): top bar with a centred title or custom view and left/right buttons, built in code.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.ArrowDrawable;

public class QMUITopBarLayout extends FrameLayout {
    private final LinearLayout leftBox;
    private final LinearLayout rightBox;
    private final FrameLayout centerBox;
    private TextView titleView;

    public QMUITopBarLayout(Context context) {
        this(context, null);
    }

    public QMUITopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(0xFF2F7BEA);
        leftBox = new LinearLayout(context);
        leftBox.setGravity(Gravity.CENTER_VERTICAL);
        rightBox = new LinearLayout(context);
        rightBox.setGravity(Gravity.CENTER_VERTICAL);
        centerBox = new FrameLayout(context);
        addView(centerBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(leftBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        addView(rightBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        // Keeps the bar below a translucent status bar, as the activities lay out under it.
        setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                setPadding(getPaddingLeft(), insets.getSystemWindowInsetTop(), getPaddingRight(), getPaddingBottom());
                return insets;
            }
        });
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bar = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : dp(56);
        bar += getPaddingTop();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bar, MeasureSpec.EXACTLY));
    }

    private TextView ensureTitle() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTextColor(Color.WHITE);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER);
            titleView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(128));
            centerBox.removeAllViews();
            centerBox.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return titleView;
    }

    public TextView setTitle(String title) {
        TextView tv = ensureTitle();
        tv.setText(title);
        return tv;
    }

    public TextView setTitle(int resId) {
        return setTitle(getContext().getString(resId));
    }

    public void setCenterView(View view) {
        titleView = null;
        centerBox.removeAllViews();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        centerBox.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private QMUIAlphaImageButton newImageButton() {
        QMUIAlphaImageButton b = new QMUIAlphaImageButton(getContext());
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setScaleType(ImageView.ScaleType.CENTER);
        return b;
    }

    public QMUIAlphaImageButton addLeftBackImageButton() {
        QMUIAlphaImageButton b = newImageButton();
        b.setImageDrawable(new ArrowDrawable(Color.WHITE, true, dp(24)));
        leftBox.addView(b, new LinearLayout.LayoutParams(dp(48), LinearLayout.LayoutParams.MATCH_PARENT));
        return b;
    }

    public QMUIAlphaImageButton addRightImageButton(int drawableResId, int viewId) {
        QMUIAlphaImageButton b = newImageButton();
        b.setId(viewId);
        b.setImageResource(drawableResId);
        rightBox.addView(b, 0, new LinearLayout.LayoutParams(dp(48), LinearLayout.LayoutParams.MATCH_PARENT));
        return b;
    }

    public Button addRightTextButton(int stringResId, int viewId) {
        Button b = new Button(getContext());
        b.setId(viewId);
        b.setText(stringResId);
        b.setAllCaps(false);
        b.setTextColor(Color.WHITE);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setPadding(dp(12), 0, dp(12), 0);
        rightBox.addView(b, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return b;
    }
}
