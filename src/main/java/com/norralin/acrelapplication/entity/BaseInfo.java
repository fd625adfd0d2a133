/*
 * Holds a station's name, address, map position and contact phone as received, with every value
 * kept as text.
 */
package com.norralin.acrelapplication.entity;

/** A station's basic data from getSubinfoVoNew (data.baseInfo). */
public class BaseInfo {
    private String fSubname;
    private String fAddress;
    /**
     * Latitude and longitude are strings, so using them as coordinates needs parsing first and
     * must cope with null or non-numeric text.
     */
    private String fLatitude;
    private String fLongitude;
    /**
     * The phone is text too, so leading zeros or a plus sign are kept.
     */
    private String fContactsPhone;

    public String getfSubname() {
        return fSubname;
    }

    public void setfSubname(String fSubname) {
        this.fSubname = fSubname;
    }

    public String getfAddress() {
        return fAddress;
    }

    public void setfAddress(String fAddress) {
        this.fAddress = fAddress;
    }

    public String getfLatitude() {
        return fLatitude;
    }

    public void setfLatitude(String fLatitude) {
        this.fLatitude = fLatitude;
    }

    public String getfLongitude() {
        return fLongitude;
    }

    public void setfLongitude(String fLongitude) {
        this.fLongitude = fLongitude;
    }

    public String getfContactsPhone() {
        return fContactsPhone;
    }

    public void setfContactsPhone(String fContactsPhone) {
        this.fContactsPhone = fContactsPhone;
    }
}
