// Stand-in for the EZVIZ open SDK (not served here): a view drawing concentric rings around its centre (talk indicator).
package com.videogo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMinRadius;
    private int mDistance;

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.rgb(0x3A, 0x8E, 0xE6));
    }

    public void setMinRadiusAndDistance(float minRadius, int distance) {
        mMinRadius = minRadius;
        mDistance = distance;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDistance <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, max = Math.min(cx, cy);
        for (float r = mMinRadius + mDistance; r <= max; r += mDistance) {
            canvas.drawCircle(cx, cy, r, mPaint);
        }
    }
}
