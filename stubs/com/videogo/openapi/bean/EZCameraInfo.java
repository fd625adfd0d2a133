// Stand-in for the EZVIZ open SDK (not served here): one camera (channel) of a device.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the camera number is kept and parcelled here, while the SDK class also has the camera name.
 */
public class EZCameraInfo implements Parcelable {
    private final int mCameraNo;

    public EZCameraInfo(int cameraNo) {
        mCameraNo = cameraNo;
    }

    public int getCameraNo() {
        return mCameraNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCameraNo);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in.readInt());
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
