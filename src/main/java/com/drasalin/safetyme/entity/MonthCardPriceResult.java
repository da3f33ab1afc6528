/*
 * Result wrapper pairing the inherited STATUS with a single MonthCardPrice value, stored as given.
 */
package com.drasalin.safetyme.entity;

public class MonthCardPriceResult extends BaseResult {
    private MonthCardPrice result;

    public MonthCardPrice getResult() {
        return result;
    }

    public void setResult(MonthCardPrice result) {
        this.result = result;
    }
}
