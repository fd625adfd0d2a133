// Stand-in for the EZVIZ open SDK demo helpers (not served here): starts the SDK by handing the app key and token to the UI kit; no server is contacted.
package ezviz.ezopensdk.demo;

import android.app.Application;

import com.ezvizuikit.open.EZUIKit;

public class SdkInitTool {
    public static void initSdk(Application application, SdkInitParams params) {
        if (params.appKey != null) EZUIKit.initWithAppKey(application, params.appKey);
        if (params.accessToken != null) EZUIKit.setAccessToken(params.accessToken);
    }
}
