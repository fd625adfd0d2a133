// Stand-in for QMUI 1.x (not served here): view id generation.
package com.qmuiteam.qmui.util;

import android.view.View;

public class QMUIViewHelper {
    public static int generateViewId() {
        return View.generateViewId();
    }
}
