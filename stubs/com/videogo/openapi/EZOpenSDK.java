// Stand-in for the EZVIZ open SDK (not served here): no vendor cloud is reached; a device lookup answers a device with one camera (No. 1) for the serial asked.
package com.videogo.openapi;

import android.text.TextUtils;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.Collections;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        if (TextUtils.isEmpty(deviceSerial)) throw new BaseException("no device serial");
        return new EZDeviceInfo(deviceSerial, Collections.singletonList(new EZCameraInfo(1)));
    }
}
