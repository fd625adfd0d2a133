// Stand-in for the EZVIZ open SDK (not served here): a title bar view with a centred title and left buttons, built in code.
package com.videogo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private final TextView mTitle;
    private final LinearLayout mLeft;
    private Drawable mBackButtonBackground;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeft = new LinearLayout(context);
        mLeft.setGravity(Gravity.CENTER_VERTICAL);
        addView(mLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** Title colour, bar background and the background of the back button. */
    public void setStyle(int titleColor, Drawable background, Drawable backButtonBackground) {
        mTitle.setTextColor(titleColor);
        setBackground(background);
        mBackButtonBackground = backButtonBackground;
    }

    public void addBackButton(OnClickListener listener) {
        TextView back = new TextView(getContext());
        back.setText("<");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        back.setTextColor(mTitle.getCurrentTextColor());
        back.setGravity(Gravity.CENTER);
        if (mBackButtonBackground != null) back.setBackground(mBackButtonBackground);
        addLeft(back, listener);
    }

    public void addLeftButton(Drawable drawable, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        addLeft(button, listener);
    }

    private void addLeft(View button, OnClickListener listener) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        button.setOnClickListener(listener);
        mLeft.addView(button, new LinearLayout.LayoutParams(size, size));
    }
}
