package com.norralin.acrelapplication.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order; the last one counts as the top.
 */
public class ActivityCollectorUtil {

    public static List<Activity> mActivityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /** Finishes every tracked activity and empties the list. */
    public static void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mActivityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
    }
}
