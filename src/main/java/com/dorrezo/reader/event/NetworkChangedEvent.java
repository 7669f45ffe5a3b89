/*
 * One public connected flag, which is false until a sender sets it.
 */
package com.dorrezo.reader.event;

public class NetworkChangedEvent {
    public boolean connected;
}
