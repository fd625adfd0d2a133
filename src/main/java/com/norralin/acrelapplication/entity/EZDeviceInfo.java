/*
 * Holds one device channel's serial, device and camera names, channel number, custom name and
 * trust id string. It is a mutable bean. The no-argument constructor leaves every string null and
 * channelNo at 0, to be filled through setters, while the six-argument constructor sets all fields
 * at once. Getters and setters read and write the fields directly with no checks, so null strings
 * pass through unchanged.
 */
package com.norralin.acrelapplication.entity;

public class EZDeviceInfo {
    /**
     * 设备序列号deviceSerial
     */
    private String deviceSerial;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 摄像头名称
     */
    private String cameraName;

    /**
     * 通道号
     */
    private int channelNo;

    /**自定义名称**/
    private String customName;

    /*设备是否需要支持验证设备密码验证*/
    private String deviceTrustId;

    public EZDeviceInfo() {

    }

    /**
     * Arguments follow field order; channelNo, the fourth, is a primitive int and so cannot be
     * null.
     */
    public EZDeviceInfo(String deviceSerial, String deviceName, String cameraName, int channelNo, String customName, String deviceTrustId) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        this.cameraName = cameraName;
        this.channelNo = channelNo;
        this.customName = customName;
        this.deviceTrustId = deviceTrustId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getDeviceTrustId() {
        return deviceTrustId;
    }

    public void setDeviceTrustId(String deviceTrustId) {
        this.deviceTrustId = deviceTrustId;
    }
}
