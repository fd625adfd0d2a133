// Stand-in for AndroidUtilCode (not served here): screen orientation and height.
package com.blankj.utilcode.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class ScreenUtils {
    private static Resources res() {
        return Utils.getApp() != null ? Utils.getApp().getResources() : Resources.getSystem();
    }

    public static boolean isLandscape() {
        return res().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return res().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenHeight() {
        return res().getDisplayMetrics().heightPixels;
    }
}
