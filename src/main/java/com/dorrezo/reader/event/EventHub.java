package com.dorrezo.reader.event;

/** The app-wide bus under the name these callers use: the one EventBus instance. */
public final class EventHub {
    private EventHub() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
