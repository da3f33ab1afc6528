/*
 * Response type BindPhoneActivity requests on bind: the inherited STATUS plus one LoginResponse
 * user record.
 */
package com.drasalin.safetyme.entity;

public class LoginResult extends BaseResult {


    private LoginResponse result;

    public LoginResponse getResult() {
        return result;
    }

    public void setResult(LoginResponse result) {
        this.result = result;
    }
}
