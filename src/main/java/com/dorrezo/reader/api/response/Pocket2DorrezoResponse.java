package com.dorrezo.reader.api.response;

/**
 * Answer of the account hand-over: accountType "1"/"2"/"3" and the account that is now signed in.
 */
public class Pocket2DorrezoResponse {
    private String accountType;
    private LoginResponse account;

    public String getAccountType() {
        return accountType;
    }

    public LoginResponse getAccount() {
        return account;
    }
}
