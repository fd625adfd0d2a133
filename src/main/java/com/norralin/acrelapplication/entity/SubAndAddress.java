/*
 * Mutable record holding fSubid, fSubname, fAddress and fConame strings together with firstWord
 * and allWord. It has only the default constructor, so every field starts null and is set and read
 * through direct getters and setters with no checks.
 */
package com.norralin.acrelapplication.entity;

public class SubAndAddress {

    /**
     * firstWord and allWord are set on their own; nothing here derives them from fSubname or any
     * other field.
     */
    private String firstWord;
    private String allWord;
    private String fSubid;
    private String fSubname;
    private String fAddress;
    private String fConame;

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public String getAllWord() {
        return allWord;
    }

    public void setAllWord(String allWord) {
        this.allWord = allWord;
    }

    public String getfSubid() {
        return fSubid;
    }

    public void setfSubid(String fSubid) {
        this.fSubid = fSubid;
    }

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

    public String getfConame() {
        return fConame;
    }

    public void setfConame(String fConame) {
        this.fConame = fConame;
    }
}
