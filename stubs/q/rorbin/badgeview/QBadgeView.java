// Stand-in for BadgeView (not served here): red count badge drawn in the target view's overlay, hidden at 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends View implements Badge {
    private final BadgeDrawable drawable = new BadgeDrawable();
    private View target;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        drawable.text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * The badge is drawn in the target's overlay and the view tree is left as it is, while
     * BadgeView puts a container holding the target and the badge in the target's place in its
     * parent.
     */
    public Badge bindTarget(View targetView) {
        if (target != null) target.getOverlay().remove(drawable);
        target = targetView;
        if (target != null) {
            target.getOverlay().add(drawable);
            drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    if (v == target) drawable.setBounds(0, 0, r - l, b - t);
                }
            });
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        number = badgeNum;
        drawable.invalidateSelf();
        if (target != null) target.invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        drawable.invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        drawable.text.setTextSize(isSpValue
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size);
        drawable.invalidateSelf();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    private class BadgeDrawable extends Drawable {
        final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        BadgeDrawable() {
            bg.setColor(0xFFE84E40);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            if (number == 0) return;
            String s = number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
            Paint.FontMetrics fm = text.getFontMetrics();
            float h = number < 0 ? text.getTextSize() / 2 : fm.descent - fm.ascent + text.getTextSize() / 4;
            float w = Math.max(h, text.measureText(s) + h / 2);
            Rect b = getBounds();
            int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float left = hg == Gravity.START || hg == Gravity.LEFT ? b.left
                    : hg == Gravity.CENTER_HORIZONTAL ? b.centerX() - w / 2 : b.right - w;
            float top = vg == Gravity.BOTTOM ? b.bottom - h : vg == Gravity.CENTER_VERTICAL ? b.centerY() - h / 2 : b.top;
            RectF r = new RectF(left, top, left + w, top + h);
            canvas.drawRoundRect(r, h / 2, h / 2, bg);
            canvas.drawText(s, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
            bg.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            bg.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
