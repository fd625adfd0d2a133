// Stand-in for Android-PickerView (not served here): dialog of number wheels for the enabled date/time fields; OK returns the Date.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar selected = Calendar.getInstance();
    private final Calendar start, end;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar date, Calendar start, Calendar end) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.start = start;
        this.end = end;
        if (date != null) selected.setTimeInMillis(date.getTimeInMillis());
        for (int i = 0; i < FIELDS.length; i++) if (!type[i] && i >= 3) selected.set(FIELDS[i], 0);
        selected.set(Calendar.MILLISECOND, 0);
    }

    public void show(final View v, boolean withDialogAnim) {
        final Calendar c = (Calendar) selected.clone();
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int minYear = start != null ? start.get(Calendar.YEAR) : 1900;
        int maxYear = end != null ? end.get(Calendar.YEAR) : 2100;
        int[][] ranges = {{minYear, maxYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) continue;
            NumberPicker p = new NumberPicker(context);
            p.setMinValue(ranges[i][0]);
            p.setMaxValue(ranges[i][1]);
            int val = c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            p.setValue(Math.max(ranges[i][0], Math.min(ranges[i][1], val)));
            p.setWrapSelectorWheel(i != 0);
            pickers[i] = p;
            row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        final Runnable fixDays = new Runnable() {
            @Override
            public void run() {
                if (pickers[2] == null) return;
                Calendar t = Calendar.getInstance();
                t.clear();
                t.set(pickers[0] != null ? pickers[0].getValue() : c.get(Calendar.YEAR),
                        pickers[1] != null ? pickers[1].getValue() - 1 : c.get(Calendar.MONTH), 1);
                pickers[2].setMaxValue(t.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fixDays.run();
            }
        };
        if (pickers[0] != null) pickers[0].setOnValueChangedListener(onChange);
        if (pickers[1] != null) pickers[1].setOnValueChangedListener(onChange);
        fixDays.run();
        // A plain AlertDialog of NumberPickers is shown, and withDialogAnim is ignored, unlike the
        // library's own wheel panel.
        new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar r = (Calendar) c.clone();
                        r.set(Calendar.DAY_OF_MONTH, 1);
                        for (int i = 0; i < FIELDS.length; i++) {
                            if (pickers[i] != null && i != 2) r.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                        }
                        int day = pickers[2] != null ? pickers[2].getValue() : c.get(Calendar.DAY_OF_MONTH);
                        r.set(Calendar.DAY_OF_MONTH, Math.min(day, r.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        // The wheels limit only the year to the range, so finer fields are clamped
                        // here after OK, unlike the library, whose wheels keep every field inside
                        // the range.
                        if (start != null && r.before(start)) r.setTimeInMillis(start.getTimeInMillis());
                        if (end != null && r.after(end)) r.setTimeInMillis(end.getTimeInMillis());
                        selected.setTimeInMillis(r.getTimeInMillis());
                        if (listener != null) listener.onTimeSelect(r.getTime(), v);
                    }
                })
                .show();
    }
}
