/*
 * Extends ShelfRefreshEvent, not RefreshShelfEvent, so it implements no shelf marker interfaces.
 */
package com.dorrezo.reader.event;

public class BookCoverEvent extends ShelfRefreshEvent {
}
