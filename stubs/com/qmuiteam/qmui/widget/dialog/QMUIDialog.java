// Stand-in for QMUI 1.x (not served here): dialog listing items with a check mark on the chosen one.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class QMUIDialog extends Dialog {
    public QMUIDialog(Context context) {
        super(context);
    }

    public static class CheckableDialogBuilder {
        private final Context context;
        private CharSequence[] items = new CharSequence[0];
        private DialogInterface.OnClickListener listener;
        private int checkedIndex = -1;

        public CheckableDialogBuilder(Context context) {
            this.context = context;
        }

        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            this.checkedIndex = checkedIndex;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        public QMUIDialog create() {
            final QMUIDialog dialog = new QMUIDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float d = context.getResources().getDisplayMetrics().density;
            final LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            list.setPadding(0, (int) (8 * d), 0, (int) (8 * d));
            for (int i = 0; i < items.length; i++) {
                final int which = i;
                TextView row = new TextView(context);
                row.setMinHeight((int) (52 * d));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding((int) (24 * d), 0, (int) (24 * d), 0);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkedIndex = which;
                        mark(list);
                        if (listener != null) listener.onClick(dialog, which);
                    }
                });
                list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            mark(list);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            dialog.setContentView(scroll);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        private void mark(LinearLayout list) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i);
                boolean on = i == checkedIndex;
                row.setText(on ? items[i] + "  \u2713" : items[i]);
                row.setTextColor(on ? 0xFF2F7BEA : 0xFF333333);
            }
        }
    }
}
