package com.dorrezo.reader.event;

/** A book was put on a shelf: shelf screens, the detail page and store pages refresh. */
public class RefreshShelfEvent implements ShelfChangedEvent, BookStatusEvent, BookStatusChangedEvent {
}
