/*
 * Carries the fields of one payment request. The getters return them as they are: getPartnerid
 * returns partnerId, and getPaySign returns the sign field. There is no getter for packageValue,
 * so callers read that public field directly.
 */
package com.drasalin.safetyme.entity;

public class PayBean {

    private String appId;
    private String nonceStr;
    private String partnerId;
    private String prepayId;
    private String sign;
    private String timeStamp;
    public String packageValue;

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPartnerid() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPaySign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
