/*
 * Extends BaseResult with one OrderBean in result, read through getResult.
 */
package com.drasalin.safetyme.entity;

public class OrderResult extends BaseResult {

    private OrderBean result;

    public OrderBean getResult() {
        return result;
    }
}
