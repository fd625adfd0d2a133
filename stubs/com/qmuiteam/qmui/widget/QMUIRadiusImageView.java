// Stand-in for QMUI 1.x (not served here): image view clipped to a circle.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class QMUIRadiusImageView extends ImageView {
    public QMUIRadiusImageView(Context context) {
        this(context, null);
    }

    public QMUIRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
