// Stand-in for the EZVIZ open SDK (not served here): a device (by serial) and its cameras.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the serial and the camera list are kept and parcelled here, while the SDK class also has
 * the device name and online status.
 */
public class EZDeviceInfo implements Parcelable {
    private final String mDeviceSerial;
    private final ArrayList<EZCameraInfo> mCameraInfoList = new ArrayList<>();

    public EZDeviceInfo(String deviceSerial, List<EZCameraInfo> cameras) {
        mDeviceSerial = deviceSerial;
        mCameraInfoList.addAll(cameras);
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return mCameraInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceSerial);
        dest.writeTypedList(mCameraInfoList);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            String serial = in.readString();
            return new EZDeviceInfo(serial, in.createTypedArrayList(EZCameraInfo.CREATOR));
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
