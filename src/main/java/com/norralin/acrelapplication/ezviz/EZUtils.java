package com.norralin.acrelapplication.ezviz;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

public class EZUtils {

    /**
     * The device's camera at cameraIndex, or null when the device or that index is missing.
     */
    public static EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo deviceInfo, int cameraIndex) {
        if (deviceInfo == null) return null;
        List<EZCameraInfo> cameras = deviceInfo.getCameraInfoList();
        if (cameras == null || cameraIndex < 0 || cameraIndex >= cameras.size()) return null;
        return cameras.get(cameraIndex);
    }

    /**
     * The EZUIKit address of a camera's stream: "ezopen://open.ys7.com/serial/no.live" for live view,
     * "....rec?begin=yyyyMMddHHmmss&end=yyyyMMddHHmmss" for recordings in that range.
     */
    public static String getPlayUrl(EZDeviceInfo deviceInfo, EZCameraInfo cameraInfo, String recRange) {
        String base = "ezopen://open.ys7.com/" + deviceInfo.getDeviceSerial() + "/" + cameraInfo.getCameraNo();
        return recRange == null ? base + ".live" : base + ".rec?" + recRange;
    }
}
