// Stand-in for QMUI 1.x (not served here): the back arrow / chevron its widgets draw, painted in code.
package com.qmuiteam.qmui.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean pointLeft;
    private final int size;

    public ArrowDrawable(int color, boolean pointLeft, int sizePx) {
        this.pointLeft = pointLeft;
        this.size = sizePx;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(2f, sizePx / 10f));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width() / 4f, h = b.height() / 3f, cx = b.exactCenterX(), cy = b.exactCenterY();
        Path p = new Path();
        float tip = pointLeft ? cx - w / 2 : cx + w / 2, tail = pointLeft ? cx + w / 2 : cx - w / 2;
        p.moveTo(tail, cy - h);
        p.lineTo(tip, cy);
        p.lineTo(tail, cy + h);
        canvas.drawPath(p, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
