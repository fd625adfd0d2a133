// Stand-in for QMUI 1.x (not served here): pull-down-to-refresh container with a spinner; calls onRefresh, finishRefresh stops it.
package com.qmuiteam.qmui.widget.pullRefreshLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * In this stub a pull is taken only through touch interception, while QMUI's layout also accepts
 * pulls handed over by nested scrolling and shows its own refresh spinner where this one uses a
 * ProgressBar.
 */
public class QMUIPullRefreshLayout extends ViewGroup {
    public interface OnPullListener {
        void onMoveTarget(int offset);

        void onMoveRefreshView(int offset);

        void onRefresh();
    }

    private final ProgressBar refreshView;
    private final int touchSlop;
    private final int refreshOffset;
    private final int spinnerSize;
    private OnPullListener listener;
    private int offset;
    private float downY, lastY;
    private boolean dragging;
    private boolean refreshing;
    private ValueAnimator animator;

    public QMUIPullRefreshLayout(Context context) {
        this(context, null);
    }

    public QMUIPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshOffset = (int) (64 * d);
        spinnerSize = (int) (32 * d);
        refreshView = new ProgressBar(context);
        refreshView.setVisibility(GONE);
        addView(refreshView);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        animateTo(0);
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != refreshView) return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View t = target();
        if (t != null) {
            t.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        refreshView.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        if (target != null) {
            int top = getPaddingTop() + offset;
            target.layout(getPaddingLeft(), top, getPaddingLeft() + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        int cx = (r - l) / 2, rt = getPaddingTop() + (offset - spinnerSize) / 2;
        refreshView.layout(cx - spinnerSize / 2, rt, cx + spinnerSize / 2, rt + spinnerSize);
    }

    private boolean canPull() {
        View t = target();
        return t != null && isEnabled() && !refreshing && !t.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                if (dragging) {
                    int next = (int) Math.max(0, Math.min(offset + (ev.getY() - lastY) / 2, refreshOffset * 2));
                    lastY = ev.getY();
                    moveTo(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= refreshOffset) {
                        refreshing = true;
                        animateTo(refreshOffset);
                        if (listener != null) listener.onRefresh();
                    } else {
                        animateTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void animateTo(int to) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                moveTo((Integer) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveTo(int next) {
        if (next == offset) return;
        offset = next;
        refreshView.setVisibility(offset > 0 ? VISIBLE : GONE);
        requestLayout();
        if (listener != null) {
            listener.onMoveTarget(offset);
            listener.onMoveRefreshView(offset);
        }
    }
}
