/*
 * Wraps the teenMode flag from a reply and exposes it as a boolean.
 */
package com.dorrezo.reader.api.response;

import com.google.gson.annotations.SerializedName;

public class TeenModeStatusResponse {

    @SerializedName("teenMode")
    private int teenMode;

    public int getTeenMode() {
        return teenMode;
    }

    /**
     * True only for exactly 1; 0, 2, -1 and a missing key, which leaves 0, all give false.
     */
    public boolean isEnabled() {
        return teenMode == 1;
    }

    public void setTeenMode(int teenMode) {
        this.teenMode = teenMode;
    }
}
