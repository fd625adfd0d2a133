package com.norralin.acrelapplication.searchview;

import com.norralin.acrelapplication.entity.SubAndAddress;

/**
 * A station in the A–Z list with its sort letter ("A"–"Z" or "#").
 */
public class SortModel {
    private SubAndAddress subAndAddress;
    private String sortLetters;

    public SubAndAddress getSubAndAddress() {
        return subAndAddress;
    }

    public void setSubAndAddress(SubAndAddress subAndAddress) {
        this.subAndAddress = subAndAddress;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
