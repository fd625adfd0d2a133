// Stand-in for the Hikvision video player library (not served here): initialises the library and hands out players.
package com.hikvision.open.hikvideoplayer;

import android.app.Application;

public class HikVideoPlayerFactory {
    private static boolean sLogEnabled;

    public static void initLib(Application application, boolean printLog) {
        sLogEnabled = printLog;
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayer(sLogEnabled);
    }
}
