/*
 * Runs a self-rescheduling task on the main looper. While the stored alwaysUploadPosition flag is
 * "true", the task uploads the current location with the stored access token and posts itself
 * again one minute later. A single process-wide instance holds the application context. The
 * started flag stops start from queuing a second chain, and stop clears that flag and removes any
 * pending run.
 */
package com.norralin.acrelapplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.UploadTraceUtil;

/**
 * Periodic position upload while the user has it on (SP alwaysUploadPosition "true"): every
 * minute one location fix is taken and reported with the user log call
 * (UploadTraceUtil.getLocationStr type 1). start() twice keeps one schedule; stop() ends it.
 */
public class MyLocationClient {

    private static final long UPLOAD_INTERVAL_MS = 60 * 1000L;

    private static MyLocationClient instance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // Both values are read again on every run, so switching the setting off or logging out
            // takes effect at the next tick.
            String always = (String) SharedPreferencesUtils.getParam(mContext, "alwaysUploadPosition", "");
            String token = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            if (!"true".equals(always)) {
                // When the flag is off, the task ends its own loop through stop, so a later start
                // can begin a new loop.
                stop();
                return;
            }
            // An empty token skips only this upload; the loop keeps rescheduling until the flag
            // turns off.
            if (!TextUtils.isEmpty(token)) {
                UploadTraceUtil.getLocationStr(mContext, 1, token);
            }
            mHandler.postDelayed(this, UPLOAD_INTERVAL_MS);
        }
    };

    private MyLocationClient(Context context) {
        // The application context is kept so the long-lived singleton does not hold an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized MyLocationClient getInstance(Context context) {
        if (instance == null) {
            instance = new MyLocationClient(context);
        }
        return instance;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mHandler.post(uploadTask);
    }

    public void stop() {
        started = false;
        mHandler.removeCallbacks(uploadTask);
    }
}
