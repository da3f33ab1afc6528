package com.drasalin.safetyme.entity;

/** The answer to sendCode: result holds the lowercase MD5 of the code sent by SMS. */
public class SecurityResult extends BaseResult {

    private String result;

    public String getResult() {
        return result;
    }
}
