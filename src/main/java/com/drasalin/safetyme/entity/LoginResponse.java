/*
 * Serializable user record made only of string fields, each with a plain getter and setter that
 * store and return values without checks or conversion. After a successful bind, BindPhoneActivity
 * reads only PHONE and USER_ID from it.
 */
package com.drasalin.safetyme.entity;

import java.io.Serializable;

public class LoginResponse implements Serializable{
    private String DELETED;
    private String MEID;
    /**
     * Saved through UserPrefs as the local phone number once binding succeeds.
     */
    private String PHONE;
    private String PIC_PATH;
    /**
     * Separate from the STATUS on the enclosing LoginResult, which is the value the bind flow
     * checks.
     */
    private String STATUS;
    /**
     * Saved through UserPrefs and passed to MainActivity as the "userid" extra after binding.
     */
    private String USER_ID;
    private String VIPSTATUS;
    private String WECHAT_ID;
    private String WECHAT_NAME;

    public String getDELETED() {
        return DELETED;
    }

    public void setDELETED(String DELETED) {
        this.DELETED = DELETED;
    }

    public String getMEID() {
        return MEID;
    }

    public void setMEID(String MEID) {
        this.MEID = MEID;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getPIC_PATH() {
        return PIC_PATH;
    }

    public void setPIC_PATH(String PIC_PATH) {
        this.PIC_PATH = PIC_PATH;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getVIPSTATUS() {
        return VIPSTATUS;
    }

    public void setVIPSTATUS(String VIPSTATUS) {
        this.VIPSTATUS = VIPSTATUS;
    }

    public String getWECHAT_ID() {
        return WECHAT_ID;
    }

    public void setWECHAT_ID(String WECHAT_ID) {
        this.WECHAT_ID = WECHAT_ID;
    }

    public String getWECHAT_NAME() {
        return WECHAT_NAME;
    }

    public void setWECHAT_NAME(String WECHAT_NAME) {
        this.WECHAT_NAME = WECHAT_NAME;
    }
}
