// Stand-in for QMUI 1.x (not served here): list row with icon, title, detail text and a chevron or custom accessory.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.ArrowDrawable;

public class QMUICommonListItemView extends LinearLayout {
    public static final int HORIZONTAL = 1;
    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;
    public static final int ACCESSORY_TYPE_CUSTOM = 3;

    private final ImageView imageView;
    private final TextView textView;
    private final TextView detailView;
    private final FrameLayout accessory;
    private CharSequence detailText;
    private int accessoryType = ACCESSORY_TYPE_NONE;

    public QMUICommonListItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        setPadding(dp(16), 0, dp(16), 0);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFEEEEEE));
        bg.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        setBackground(bg);
        setClickable(true);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(GONE);
        LayoutParams ip = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ip.rightMargin = dp(12);
        addView(imageView, ip);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0xFF333333);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        detailView = new TextView(context);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailView.setTextColor(0xFF999999);
        detailView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        detailView.setSingleLine(true);
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams tp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        tp.leftMargin = dp(12);
        addView(detailView, tp);
        accessory = new FrameLayout(context);
        LayoutParams ap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ap.leftMargin = dp(8);
        addView(accessory, ap);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    void setText(CharSequence text) {
        textView.setText(text);
    }

    void setLeftIconSize(int width, int height) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
        imageView.setAdjustViewBounds(true);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setDetailText(CharSequence text) {
        detailText = text;
        detailView.setText(text);
    }

    public CharSequence getDetailText() {
        return detailText;
    }

    public void setAccessoryType(int type) {
        accessoryType = type;
        accessory.removeAllViews();
        if (type == ACCESSORY_TYPE_CHEVRON) {
            ImageView chevron = new ImageView(getContext());
            chevron.setImageDrawable(new ArrowDrawable(0xFFBBBBBB, false, dp(16)));
            accessory.addView(chevron);
        }
        accessory.setVisibility(type == ACCESSORY_TYPE_NONE ? GONE : VISIBLE);
    }

    public void addAccessoryCustomView(View view) {
        if (accessoryType != ACCESSORY_TYPE_CUSTOM) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        accessory.addView(view);
    }
}
