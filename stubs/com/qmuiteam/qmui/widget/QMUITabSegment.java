// Stand-in for QMUI 1.x (not served here): tab strip with text/icon tabs, selection indicator and sign counts, driving a ViewPager.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private final List<Tab> tabs = new ArrayList<>();
    private final Strip strip;
    private int mode = MODE_FIXED;
    private int itemSpace;
    private boolean hasIndicator;
    private int normalColor = Color.GRAY;
    private int selectedColor = 0xFF2F7BEA;
    private int selected = -1;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new Strip(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public QMUITabSegment addTab(Tab tab) {
        tabs.add(tab);
        rebuild();
        return this;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        strip.invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        rebuild();
    }

    public void setItemSpaceInScrollMode(int itemSpace) {
        this.itemSpace = itemSpace;
        rebuild();
    }

    public void setDefaultNormalColor(int color) {
        normalColor = color;
        refresh();
    }

    public void setDefaultSelectedColor(int color) {
        selectedColor = color;
        refresh();
    }

    public void notifyDataChanged() {
        rebuild();
    }

    public void selectTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        selected = index;
        refresh();
        View child = strip.getChildAt(index);
        if (child != null && mode == MODE_SCROLLABLE) smoothScrollTo(Math.max(0, child.getLeft() - itemSpace), 0);
        if (viewPager != null && viewPager.getCurrentItem() != index) viewPager.setCurrentItem(index, false);
    }

    public void setupWithViewPager(ViewPager pager, boolean useAdapterTitle) {
        if (viewPager != null && pageListener != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        if (pager == null) return;
        PagerAdapter adapter = pager.getAdapter();
        if (useAdapterTitle && adapter != null) {
            tabs.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence t = adapter.getPageTitle(i);
                tabs.add(new Tab(t == null ? "" : t));
            }
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selected) selectTab(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        rebuild();
        selectTab(pager.getCurrentItem());
    }

    private void rebuild() {
        strip.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            Tab tab = tabs.get(i);
            TabItemView v = tab.createView(getContext());
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(index);
                }
            });
            LinearLayout.LayoutParams lp;
            if (mode == MODE_FIXED) {
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (i > 0) lp.leftMargin = itemSpace;
            }
            strip.addView(v, lp);
        }
        if (selected >= tabs.size()) selected = tabs.isEmpty() ? -1 : 0;
        if (selected < 0 && !tabs.isEmpty()) selected = 0;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).applyState(i == selected, normalColor, selectedColor);
        strip.invalidate();
    }

    private class Strip extends LinearLayout {
        private final Paint paint = new Paint();

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (!hasIndicator || selected < 0 || selected >= getChildCount()) return;
            View c = getChildAt(selected);
            paint.setColor(selectedColor);
            canvas.drawRect(c.getLeft(), getHeight() - dp(2), c.getRight(), getHeight(), paint);
        }
    }

    static class TabItemView extends FrameLayout {
        final LinearLayout content;
        final ImageView icon;
        final TextView text;
        final TextView sign;
        int signMarginLeft, signMarginTop;

        TabItemView(Context context) {
            super(context);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            content.addView(icon);
            content.addView(text);
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            sign = new TextView(context);
            sign.setTextColor(Color.WHITE);
            sign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            sign.setGravity(Gravity.CENTER);
            int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            sign.setPadding(p, 0, p, 0);
            sign.setMinWidth(p * 4);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            bg.setCornerRadius(p * 4);
            sign.setBackground(bg);
            sign.setVisibility(GONE);
            addView(sign, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The count sits at the top-right corner of the icon/text block, moved by the sign margins.
            View anchor = icon.getVisibility() == VISIBLE && icon.getDrawable() != null ? icon : text;
            int x = content.getLeft() + anchor.getRight() + signMarginLeft;
            int y = content.getTop() + anchor.getTop() + signMarginTop;
            sign.layout(x, y, x + sign.getMeasuredWidth(), y + sign.getMeasuredHeight());
        }
    }

    public static class Tab {
        private final Drawable normalIcon;
        private final Drawable selectedIcon;
        private final CharSequence text;
        private int signCount;
        private int signMarginLeft, signMarginTop;
        private TabItemView view;

        public Tab(CharSequence text) {
            this(null, null, text, false);
        }

        public Tab(Drawable normalIcon, Drawable selectedIcon, CharSequence text, boolean dynamicChangeIconColor) {
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
            this.text = text;
        }

        public void setSignCountMargin(int marginLeft, int marginTop) {
            signMarginLeft = marginLeft;
            signMarginTop = marginTop;
            updateSign();
        }

        public void showSignCountView(Context context, int count) {
            signCount = Math.max(count, 0);
            updateSign();
        }

        public void hideSignCountView() {
            signCount = 0;
            updateSign();
        }

        TabItemView createView(Context context) {
            view = new TabItemView(context);
            view.text.setText(text);
            if (normalIcon == null) {
                view.icon.setVisibility(View.GONE);
                view.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            updateSign();
            return view;
        }

        void applyState(boolean isSelected, int normalColor, int selectedColor) {
            if (view == null) return;
            view.text.setTextColor(isSelected ? selectedColor : normalColor);
            if (normalIcon != null) view.icon.setImageDrawable(isSelected && selectedIcon != null ? selectedIcon : normalIcon);
            view.setSelected(isSelected);
        }

        private void updateSign() {
            if (view == null) return;
            view.signMarginLeft = signMarginLeft;
            view.signMarginTop = signMarginTop;
            view.sign.setText(signCount > 99 ? "99+" : String.valueOf(signCount));
            view.sign.setVisibility(signCount > 0 ? View.VISIBLE : View.GONE);
            view.requestLayout();
        }
    }
}
