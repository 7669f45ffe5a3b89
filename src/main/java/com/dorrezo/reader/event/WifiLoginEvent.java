/*
 * Carries one public String named json, null until a sender assigns it.
 */
package com.dorrezo.reader.event;

public class WifiLoginEvent {
    public String json;
}
