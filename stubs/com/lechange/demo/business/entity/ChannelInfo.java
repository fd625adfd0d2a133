// Stand-in for the Lechange open-platform demo business layer (not served here): one device channel.
package com.lechange.demo.business.entity;

public class ChannelInfo {
    public enum ChannelState { Online }

    private String mDeviceCode, mUuid, mName, mBackgroudImgURL, mEncryptKey;
    private int mIndex, mAbility, mEncryptMode;
    private ChannelState mState;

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
