/*
 * Flags a click as too fast when it hits the same view as the last accepted click within the given
 * time, using static state shared by all callers.
 */
package com.norralin.acrelapplication.util;

import android.view.View;

public class FastClickUtil {
    private static int mLastClickViewId = 0;
    private static long lastClickTime = 0L;

    public static boolean isFastClick(View v, long duration) {
        int viewId = v.getId();
        long time = System.currentTimeMillis();
        long intervalTime = Math.abs(time - lastClickTime);
        // Blocked clicks leave the stored time unchanged: with duration 500 and a click accepted
        // at 1000 ms, the same view at 1300 gives true and at 1600 gives false.
        if (intervalTime < duration && viewId == mLastClickViewId) {
            return true;
        } else {
            lastClickTime = time;
            mLastClickViewId = viewId;
            return false;
        }
    }

}
