/*
 * Holds one month card price as a string, exposed only through getPrice.
 */
package com.drasalin.safetyme.entity;

public class MonthCardPrice {

    private String price;

    public String getPrice() {
        return price;
    }
}
