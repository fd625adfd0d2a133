// Stand-in for the Lechange open-platform demo business layer (not served here): no vendor cloud is reached; the channel lists are answered to the caller's Handler (what 0, RetObject.resp = List<ChannelInfo>), empty since no account's devices are reachable; without init/token they fail (what -1, mMsg).
package com.lechange.demo.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lechange.demo.business.entity.ChannelInfo;

import java.util.ArrayList;

public class Business {
    private static final Business INSTANCE = new Business();

    private String mAppId, mAppSecret, mHost, mToken;

    public static class RetObject {
        public String mMsg;
        public Object resp;
    }

    public static Business getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String appSecret, String host) {
        mAppId = appId;
        mAppSecret = appSecret;
        mHost = host;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void getChannelList(Handler handler) {
        answer(handler);
    }

    public void getSharedDeviceList(Handler handler) {
        answer(handler);
    }

    public void getBeAuthDeviceList(Handler handler) {
        answer(handler);
    }

    /** what 0 with the channel list in resp; what -1 with the reason in mMsg when the client is not set up. */
    private void answer(Handler handler) {
        RetObject ret = new RetObject();
        int what;
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppSecret) || TextUtils.isEmpty(mHost) || TextUtils.isEmpty(mToken)) {
            what = -1;
            ret.mMsg = "Lechange client is not initialised";
        } else {
            what = 0;
            ret.mMsg = "";
            ret.resp = new ArrayList<ChannelInfo>();
        }
        Message.obtain(handler, what, ret).sendToTarget();
    }
}
