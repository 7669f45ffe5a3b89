/*
 * Pairs an integer code with a payload; every EventBus post creates one, and observe filters on
 * both.
 */
package com.dorrezo.reader.event;

public class EventMessage {
    private int code;
    private Object payload;

    public EventMessage() {
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }


    public EventMessage(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
