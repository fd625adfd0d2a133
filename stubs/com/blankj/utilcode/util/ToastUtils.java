// Stand-in for AndroidUtilCode (not served here): keeps the toast style settings.
package com.blankj.utilcode.util;

public final class ToastUtils {
    private static int bgColor = -1;
    private static int msgColor = -1;
    private static int gravity = -1, xOffset, yOffset;

    public static void setBgColor(int color) {
        bgColor = color;
    }

    public static void setMsgColor(int color) {
        msgColor = color;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }
}
