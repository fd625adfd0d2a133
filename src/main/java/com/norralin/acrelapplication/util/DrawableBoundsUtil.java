package com.norralin.acrelapplication.util;

import android.graphics.drawable.Drawable;

public class DrawableBoundsUtil {
 
    /**
     * 设置drawablebounds
     *
     * @param drawable drawable
     * @param wid      wid
     * @param hei      hei
     * @return Drawable
     */
    public static Drawable setDrawableBounds(Drawable drawable, int wid, int hei) {
        // Sets bounds starting at the origin. A drawable without bounds draws at zero size.
        // Returns the same instance so calls can be chained.
        drawable.setBounds(0, 0, wid, hei);
        return drawable;
    }

}
