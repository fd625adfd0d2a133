/*
 * Turns raw touches into three gestures for the player: single tap, pinch and drag. onTouchEvent
 * feeds every event to the scale detector, and to the gesture detector only when no pinch is
 * running. Both detectors share scale, centerX and centerY: the zoom factor and the centre of the
 * visible window in view pixels. reportRect turns that state into the rectangles passed to the
 * scale listener.
 */
package com.norralin.acrelapplication.hkvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.hikvision.open.hikvideoplayer.CustomRect;

/**
 * The frame around the camera picture. A single tap reaches OnClickListener. When digital zoom
 * is allowed, a pinch-out asks OnDigitalZoomListener to open zoom; while a scale listener is set,
 * pinching and dragging report the zoom factor and the shown part of the picture (in view
 * pixels, against the whole picture).
 */
public class PlayWindowContainer extends FrameLayout {

    public interface OnClickListener {
        void onSingleClick();
    }

    public interface OnDigitalZoomListener {
        void onDigitalZoomOpen();
    }

    public interface OnDigitalScaleChangeListener {
        void onDigitalScaleChange(float scale);

        void onDigitalRectChange(CustomRect oRect, CustomRect curRect);
    }

    /**
     * Upper bound on the zoom factor. Pinching has no lower bound, but rectangles are reported
     * only at 1x or more.
     */
    private static final float MAX_SCALE = 8f;

    private OnClickListener onClickListener;
    private OnDigitalZoomListener onDigitalZoomListener;
    private OnDigitalScaleChangeListener onScaleChangeListener;
    private boolean allowOpenDigitalZoom;
    private float scale = 1f;
    /**
     * Centre of the visible window in unzoomed view pixels; reportRect keeps it inside the
     * picture.
     */
    private float centerX;
    private float centerY;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public PlayWindowContainer(Context context) {
        this(context, null);
    }

    public PlayWindowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout has passed without a second tap.
                if (onClickListener != null) {
                    onClickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (onScaleChangeListener != null && scale > 1f) {
                    // distanceX is the previous position minus the current one, so a 40px drag to
                    // the left at 2x moves the centre 20px to the right in picture pixels.
                    centerX += distanceX / scale;
                    centerY += distanceY / scale;
                    reportRect();
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!allowOpenDigitalZoom) {
                    // Returning false leaves the detector accumulating the factor, so nothing
                    // changes while zoom is not allowed.
                    return false;
                }
                if (onScaleChangeListener == null) {
                    // Without a scale listener zoom is not active yet, so an outward pinch only
                    // asks for it to be opened.
                    if (detector.getScaleFactor() > 1f && onDigitalZoomListener != null) {
                        onDigitalZoomListener.onDigitalZoomOpen();
                    }
                    return true;
                }
                // For example, 6x pinched by a factor of 1.5 gives 9, which is clamped to 8.
                scale = Math.min(MAX_SCALE, scale * detector.getScaleFactor());
                onScaleChangeListener.onDigitalScaleChange(scale);
                if (onScaleChangeListener != null && scale >= 1f) {
                    reportRect();
                }
                return true;
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnDigitalListener(OnDigitalZoomListener listener) {
        this.onDigitalZoomListener = listener;
    }

    /** Setting a listener starts zoom at 1x on the picture's centre; null ends zoom. */
    public void setOnScaleChangeListener(OnDigitalScaleChangeListener listener) {
        this.onScaleChangeListener = listener;
        scale = 1f;
        // Before layout the size is zero; reportRect clamps the centre against the real size when
        // it next runs.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
    }

    public void setAllowOpenDigitalZoom(boolean allow) {
        this.allowOpenDigitalZoom = allow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // While a pinch runs, its finger movement is not also taken as a drag or a tap.
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always claims the touch so the later events of the gesture reach this view.
        return true;
    }

    private void reportRect() {
        float w = getWidth();
        float h = getHeight();
        // Half of the visible window; at a width of 800 and 2x it is 200.
        float halfW = w / scale / 2f;
        float halfH = h / scale / 2f;
        // Keeps the window inside the picture: with halfW 200 and width 800, the centre stays
        // between 200 and 600.
        centerX = Math.max(halfW, Math.min(w - halfW, centerX));
        centerY = Math.max(halfH, Math.min(h - halfH, centerY));
        CustomRect original = new CustomRect();
        original.setValue(0, 0, w, h);
        CustomRect current = new CustomRect();
        current.setValue(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
        onScaleChangeListener.onDigitalRectChange(original, current);
    }
}
