package com.dorrezo.reader.event;

/** The app-wide bus under the name these callers use: the one EventBus instance. */
public final class RxEventBus {
    private RxEventBus() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
