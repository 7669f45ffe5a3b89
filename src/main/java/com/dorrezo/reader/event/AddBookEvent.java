/*
 * A RefreshShelfEvent plus a public bookId, null unless a sender sets it.
 */
package com.dorrezo.reader.event;

public class AddBookEvent extends RefreshShelfEvent {
    public String bookId;
}
