/*
 * Version-check response, holding its own STATUS rather than extending BaseResult; InitActivity
 * needs STATUS "0" and non-null INFO.
 */
package com.drasalin.safetyme.entity;

public class VersionResult {

    private VersionInfo INFO;
    private String STATUS;

    public VersionInfo getINFO() {
        return INFO;
    }

    public void setINFO(VersionInfo INFO) {
        this.INFO = INFO;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }
}
