/*
 * Extends BaseResult with a list of Menu entries in result, read through getResult.
 */
package com.drasalin.safetyme.entity;

import java.util.List;

public class MenuResult extends BaseResult {

    private List<Menu> result;

    public List<Menu> getResult() {
        return result;
    }
}
