/*
 * Empty RefreshShelfEvent subclass, so it inherits ShelfChangedEvent and both book-status markers.
 */
package com.dorrezo.reader.event;

public class BookAddedEvent extends RefreshShelfEvent {
}
