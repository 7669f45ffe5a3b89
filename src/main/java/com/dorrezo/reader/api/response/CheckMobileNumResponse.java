/*
 * Wraps one int field, registered; an absent key leaves it 0, which cannot be told apart from a
 * sent 0.
 */
package com.dorrezo.reader.api.response;

public class CheckMobileNumResponse {
    private int registered;

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }
}
