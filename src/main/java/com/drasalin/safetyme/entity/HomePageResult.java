/*
 * Result wrapper pairing the inherited STATUS with a list of NewsInfo items, stored by reference.
 */
package com.drasalin.safetyme.entity;

import java.util.List;

public class HomePageResult extends BaseResult {

    private List<NewsInfo> result;

    public List<NewsInfo> getResult() {
        return result;
    }

    public void setResult(List<NewsInfo> result) {
        this.result = result;
    }
}
