// Stand-in for QMUI 1.x (not served here): rounded popup window shown above or below an anchor view.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class QMUIPopup {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_NONE = 2;

    protected final Context mContext;
    protected final PopupWindow mWindow;
    private final FrameLayout box;
    private int direction;
    private int minMargin;
    private int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public QMUIPopup(Context context, int direction) {
        mContext = context;
        this.direction = direction;
        float d = context.getResources().getDisplayMetrics().density;
        minMargin = (int) (10 * d);
        box = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * d);
        bg.setStroke(Math.max(1, (int) d), 0xFFDDDDDD);
        box.setBackground(bg);
        box.setPadding((int) d, (int) d, (int) d, (int) d);
        mWindow = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
        mWindow.setElevation(6 * d);
    }

    public void setPopupLeftRightMinMargin(int margin) {
        minMargin = margin;
    }

    public ViewGroup.LayoutParams generateLayoutParam(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public void setContentView(View view) {
        box.removeAllViews();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            contentWidth = lp.width;
            contentHeight = lp.height;
        }
        box.addView(view, new FrameLayout.LayoutParams(contentWidth, contentHeight));
    }

    /**
     * Any nonzero style gets the platform dialog animation in this stub, while QMUI maps each of
     * its animation constants (grow from left, right, centre or automatic) to its own style.
     */
    public void setAnimStyle(int animStyle) {
        mWindow.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    /**
     * No arrow pointing at the anchor is drawn in this stub, unlike QMUI's popup, which shows one
     * on the side facing the anchor.
     */
    public void show(View anchor) {
        int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenH = mContext.getResources().getDisplayMetrics().heightPixels;
        int margin = Math.max(0, minMargin);
        box.measure(View.MeasureSpec.makeMeasureSpec(screenW - 2 * margin, contentWidth > 0
                        ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST));
        int w = contentWidth > 0 ? Math.min(contentWidth + box.getPaddingLeft() + box.getPaddingRight(), screenW - 2 * margin)
                : box.getMeasuredWidth();
        int h = box.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int x = loc[0] + (anchor.getWidth() - w) / 2;
        x = Math.max(margin, Math.min(x, screenW - margin - w));
        int above = loc[1] - h, below = loc[1] + anchor.getHeight();
        boolean top = direction == DIRECTION_TOP ? above >= 0 : below + h > screenH && above >= 0;
        mWindow.setWidth(w);
        mWindow.setHeight(h);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, top ? above : below);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
