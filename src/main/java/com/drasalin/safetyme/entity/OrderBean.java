/*
 * Order record whose count, prices and creation time are all strings, so any arithmetic or date
 * handling needs parsing by the caller.
 */
package com.drasalin.safetyme.entity;

public class OrderBean {

    /**
     * Stored as text in whatever form is supplied; no date format is enforced.
     */
    private String createTime;
    private String num;
    private String orderNo;
    private String phone;
    private String price;
    /**
     * Independent of price and num; nothing here checks that totalPrice equals price times num.
     */
    private String totalPrice;
    private PayBean WX;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public PayBean getWX() {
        return WX;
    }

    public void setWX(PayBean WX) {
        this.WX = WX;
    }
}
