// Stand-in for the EZVIZ UI kit (not served here): keeps the app key and access token the players are set up with.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {
    static String sAppKey;
    static String sAccessToken;

    public static void initWithAppKey(Application application, String appKey) {
        sAppKey = appKey;
    }

    public static void setAccessToken(String accessToken) {
        sAccessToken = accessToken;
    }
}
