/*
 * Holds the STATUS string shared by result wrappers; the bind flow treats "0" as success.
 */
package com.drasalin.safetyme.entity;

import java.io.Serializable;

public class BaseResult implements Serializable{
    private String STATUS;

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }
}
