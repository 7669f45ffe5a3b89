/*
 * Empty RefreshShelfEvent subclass that inherits ShelfChangedEvent and the two book-status
 * markers.
 */
package com.dorrezo.reader.event;

public class BookShelfUpdateEvent extends RefreshShelfEvent {
}
