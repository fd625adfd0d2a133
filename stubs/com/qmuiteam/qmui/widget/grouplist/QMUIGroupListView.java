// Stand-in for QMUI 1.x (not served here): vertical list of sections of QMUICommonListItemView rows.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class QMUIGroupListView extends LinearLayout {
    public QMUIGroupListView(Context context) {
        this(context, null);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The orientation argument is ignored in this stub, while QMUI sets it on the new item so the
     * title and detail lie side by side or stacked.
     */
    public QMUICommonListItemView createItemView(Drawable imageDrawable, CharSequence titleText, String detailText,
                                                 int orientation, int accessoryType) {
        QMUICommonListItemView item = new QMUICommonListItemView(getContext());
        item.setImageDrawable(imageDrawable);
        item.setText(titleText);
        item.setDetailText(detailText);
        item.setAccessoryType(accessoryType);
        return item;
    }

    public QMUICommonListItemView createItemView(CharSequence titleText) {
        return createItemView(null, titleText, null, QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    public static class Section {
        private final Context context;
        private final Map<QMUICommonListItemView, View.OnClickListener> items = new LinkedHashMap<>();
        private int iconWidth = -1, iconHeight = -1;
        private boolean useTitleViewForSpace = true;
        private LinearLayout box;

        public Section(Context context) {
            this.context = context;
        }

        public Section addItemView(QMUICommonListItemView itemView, View.OnClickListener listener) {
            items.put(itemView, listener);
            return this;
        }

        public Section setLeftIconSize(int width, int height) {
            iconWidth = width;
            iconHeight = height;
            return this;
        }

        public Section setUseTitleViewForSectionSpace(boolean use) {
            useTitleViewForSpace = use;
            return this;
        }

        /**
         * Sections here have no title or description view, while QMUI sections can show text above
         * and below their items.
         */
        public void addTo(QMUIGroupListView groupListView) {
            if (box != null && box.getParent() instanceof ViewGroup) ((ViewGroup) box.getParent()).removeView(box);
            float d = context.getResources().getDisplayMetrics().density;
            box = new LinearLayout(context);
            box.setOrientation(VERTICAL);
            box.setPadding(0, (int) ((useTitleViewForSpace ? 20 : 10) * d), 0, 0);
            boolean first = true;
            for (Map.Entry<QMUICommonListItemView, View.OnClickListener> e : items.entrySet()) {
                QMUICommonListItemView item = e.getKey();
                if (item.getParent() instanceof ViewGroup) ((ViewGroup) item.getParent()).removeView(item);
                if (iconWidth != -1) item.setLeftIconSize(iconWidth, iconHeight);
                item.setOnClickListener(e.getValue());
                if (!first) {
                    View line = new View(context);
                    line.setBackgroundColor(0xFFE5E5E5);
                    box.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * d))));
                }
                box.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                first = false;
            }
            groupListView.addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
