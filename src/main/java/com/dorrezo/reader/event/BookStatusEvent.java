package com.dorrezo.reader.event;

/** Marks an event after which the book shelf has changed. */
public interface BookStatusEvent {
}
