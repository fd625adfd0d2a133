// Stand-in for WebProgress (not served here): thin page-load progress bar drawn across the top of its frame.
package me.jingbin.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebProgress extends FrameLayout {
    private final Paint paint = new Paint();
    private int progress;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFF2F7BEA);
    }

    public void show() {
        progress = 0;
        setAlpha(1f);
        setVisibility(VISIBLE);
        invalidate();
    }

    /** Sets the load progress (0-100); at 100 the bar hides. */
    public void setWebProgress(int newProgress) {
        progress = Math.max(0, Math.min(100, newProgress));
        if (getVisibility() != VISIBLE && progress < 100) setVisibility(VISIBLE);
        invalidate();
        if (progress >= 100) hide();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
