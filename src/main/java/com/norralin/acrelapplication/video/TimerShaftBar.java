/*
 * Maps times to x positions across a single day. dayStart is local midnight of the day shown, and
 * x = (time − dayStart) / DAY_MS × width is used both for drawing and, inverted, for touches.
 * setTimeShaftItems chooses the day from the first span and puts the cursor on its start.
 * setPlayCalendar moves the cursor only while followPlayer is set, and followPlayer starts false
 * and is cleared by each touch down.
 */
package com.norralin.acrelapplication.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The playback time bar: one day across the width with hour marks, the recorded spans filled in,
 * and a cursor at the play time. Touching stops following the player; lifting the finger reports
 * the chosen time. setRefereshPlayTimeWithPlayer makes the cursor follow the player again.
 */
public class TimerShaftBar extends View {

    public interface TimerShaftBarListener {
        void onTimerShaftBarPosChanged(Calendar calendar);

        void onTimerShaftBarDown();
    }

    /**
     * The bar's full width stands for this many milliseconds, 86,400,000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final List<TimerShaftRegionItem> items = new ArrayList<>();
    private TimerShaftBarListener listener;
    private long dayStart;
    private long cursorTime;
    private boolean followPlayer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimerShaftBar(Context context) {
        this(context, null);
    }

    public TimerShaftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, getResources().getDisplayMetrics()));
        // Until spans arrive, the bar shows today with the cursor at 0:00.
        setDay(System.currentTimeMillis());
        cursorTime = dayStart;
    }

    public void setTimerShaftLayoutListener(TimerShaftBarListener listener) {
        this.listener = listener;
    }

    public void setTimeShaftItems(ArrayList<TimerShaftRegionItem> timeShaftItems) {
        items.clear();
        if (timeShaftItems != null) {
            items.addAll(timeShaftItems);
        }
        if (!items.isEmpty()) {
            // The day comes from the first span only. A span on a later day maps past the width
            // and is drawn off the bar.
            setDay(items.get(0).getStartTime());
            cursorTime = items.get(0).getStartTime();
        }
        invalidate();
    }

    public void setRefereshPlayTimeWithPlayer() {
        followPlayer = true;
    }

    public void setPlayCalendar(Calendar calendar) {
        if (followPlayer && calendar != null) {
            cursorTime = calendar.getTimeInMillis();
            invalidate();
        }
    }

    /**
     * Calendar.getInstance uses the default time zone, so midnight is local.
     */
    private void setDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        dayStart = c.getTimeInMillis();
    }

    private float xOf(long time) {
        // For example, 6:00 on a 1080 px bar gives 6 / 24 × 1080 = 270.
        return (time - dayStart) * 1f / DAY_MS * getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.parseColor("#F2F2F2"));
        paint.setColor(Color.parseColor("#8001ADA8"));
        for (TimerShaftRegionItem item : items) {
            // Spans fill from a third of the height down to the bottom, below the hour labels.
            canvas.drawRect(xOf(item.getStartTime()), h / 3f, xOf(item.getEndTime()), h, paint);
        }
        paint.setColor(Color.parseColor("#666666"));
        // Draws 25 marks, because both edges get one. Every sixth hour is drawn taller and
        // labelled, except 24, whose label would fall past the right edge.
        for (int hour = 0; hour <= 24; hour++) {
            float x = hour * w / 24f;
            canvas.drawLine(x, 0, x, hour % 6 == 0 ? h / 3f : h / 6f, paint);
            if (hour % 6 == 0 && hour < 24) {
                canvas.drawText(hour + ":00", x + 2, h / 3f - 2, paint);
            }
        }
        paint.setColor(Color.RED);
        float cx = xOf(cursorTime);
        // The cursor is 3 px wide, centred on its time.
        canvas.drawRect(cx - 1.5f, 0, cx + 1.5f, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would make the division below meaningless.
        if (getWidth() == 0) {
            return false;
        }
        // Clamping keeps cursorTime within the shown day. For example, x = 540 on a 1080 px bar
        // gives 12:00.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        // Every action, including moves, drags the cursor, but only the up reports it.
        cursorTime = dayStart + (long) (x / getWidth() * DAY_MS);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops player updates from pulling the cursor back while the user drags.
                followPlayer = false;
                if (listener != null) {
                    listener.onTimerShaftBarDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursorTime);
                    listener.onTimerShaftBarPosChanged(calendar);
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to the bar.
        return true;
    }
}
