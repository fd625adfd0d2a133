/*
 * A Serializable menu entry holding the server's id, name, code, action address, icon file,
 * function field and explanation, all as received. Being Serializable, it can travel in an Intent
 * extra or a Bundle.
 */
package com.norralin.acrelapplication.entity;

import java.io.Serializable;

/** A server menu entry (fastjson maps the server's fXxx keys). */
public class MenuItem implements Serializable {
    /**
     * Integer rather than int, so an id missing from the data stays null instead of becoming 0.
     */
    private Integer fMenuid;
    private String fMenuname;
    private String fCode;
    private String fActionurl;
    /**
     * Holds only the icon's file part; ListGridAdapter prefixes it with the saved address and the
     * icon folder.
     */
    private String fIconurl;
    private String fFunctionfield;
    private String fExplain;

    public Integer getfMenuid() {
        return fMenuid;
    }

    public void setfMenuid(Integer fMenuid) {
        this.fMenuid = fMenuid;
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

    public String getfActionurl() {
        return fActionurl;
    }

    public void setfActionurl(String fActionurl) {
        this.fActionurl = fActionurl;
    }

    public String getfIconurl() {
        return fIconurl;
    }

    public void setfIconurl(String fIconurl) {
        this.fIconurl = fIconurl;
    }

    public String getfFunctionfield() {
        return fFunctionfield;
    }

    public void setfFunctionfield(String fFunctionfield) {
        this.fFunctionfield = fFunctionfield;
    }

    public String getfExplain() {
        return fExplain;
    }

    public void setfExplain(String fExplain) {
        this.fExplain = fExplain;
    }
}
