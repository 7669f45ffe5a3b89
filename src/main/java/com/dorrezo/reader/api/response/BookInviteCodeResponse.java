/*
 * Wraps a single string field, icode, read from a reply; it is null if absent.
 */
package com.dorrezo.reader.api.response;

public class BookInviteCodeResponse {
    private String icode;

    public String getIcode() {
        return icode;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }
}
