// Stand-in for QMUI 1.x (not served here): dp/sp and screen sizes from the display metrics.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class QMUIDisplayHelper {
    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }
}
