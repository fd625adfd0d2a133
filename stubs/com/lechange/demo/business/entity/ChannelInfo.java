// Stand-in for the Lechange open-platform demo business layer (not served here): one device channel,
// read from the cloud's reply.
package com.lechange.demo.business.entity;

import com.alibaba.fastjson.JSONObject;

public class ChannelInfo {
    public enum ChannelState { Online, Offline }

    private String mDeviceCode, mUuid, mName, mBackgroudImgURL, mEncryptKey;
    private int mIndex, mAbility, mEncryptMode;
    private ChannelState mState;

    public ChannelInfo(JSONObject item) {
        mDeviceCode = item.getString("deviceCode");
        mIndex = item.getIntValue("index");
        mUuid = item.getString("uuid");
        mName = item.getString("name");
        mBackgroudImgURL = item.getString("backgroudImgURL");
        mAbility = item.getIntValue("ability");
        mEncryptMode = item.getIntValue("encryptMode");
        mState = item.getBooleanValue("online") ? ChannelState.Online : ChannelState.Offline;
    }

    public String getDeviceCode() {
        return mDeviceCode;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }

    public String getBackgroudImgURL() {
        return mBackgroudImgURL;
    }

    public int getAbility() {
        return mAbility;
    }

    public int getEncryptMode() {
        return mEncryptMode;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        mEncryptKey = encryptKey;
    }

    public ChannelState getState() {
        return mState;
    }
}
