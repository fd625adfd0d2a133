/*
 * One labelled station reading: menu name, code and icon, with the value and its unit kept as
 * separate strings.
 */
package com.norralin.acrelapplication.entity;

/** One station value shown in the station grid (data.arrayMap). */
public class SubInfo {
    private String fIconurl;
    private String fMenuname;
    private String fCode;
    /**
     * The value is text, not a number, so it displays exactly as sent; arithmetic on it needs
     * parsing first.
     */
    private String value;
    private String unit;

    public String getfIconurl() {
        return fIconurl;
    }

    public void setfIconurl(String fIconurl) {
        this.fIconurl = fIconurl;
    }

    public String getfMenuname() {
        return fMenuname;
    }

    public void setfMenuname(String fMenuname) {
        this.fMenuname = fMenuname;
    }

    public String getfCode() {
        return fCode;
    }

    public void setfCode(String fCode) {
        this.fCode = fCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
