// Stand-in for LibVLC (served, but its native libraries are absent here): the layout a player draws its video into.
package org.videolan.libvlc.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        this(context, null);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }
}
