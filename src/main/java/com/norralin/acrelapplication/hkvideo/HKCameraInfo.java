/*
 * Holds one camera entry, an index code and a display name, as a mutable bean that HKVideoFragment
 * fills from server JSON and reads for its list rows.
 */
package com.norralin.acrelapplication.hkvideo;

public class HKCameraInfo {
    private String fCameraindexcode;
    private String fCameraname;

    /**
     * A no-argument constructor plus setters lets fastjson's parseArray build and fill each entry.
     */
    public HKCameraInfo() {
    }

    public HKCameraInfo(String fCameraindexcode, String fCameraname) {
        this.fCameraindexcode = fCameraindexcode;
        this.fCameraname=fCameraname;
    }

    public String getfCameraindexcode() {
        return fCameraindexcode;
    }

    public void setfCameraindexcode(String fCameraindexcode) {
        this.fCameraindexcode = fCameraindexcode;
    }

    public String getfCameraname() {
        return fCameraname;
    }

    public void setfCameraname(String fCameraname) {
        this.fCameraname = fCameraname;
    }
}
