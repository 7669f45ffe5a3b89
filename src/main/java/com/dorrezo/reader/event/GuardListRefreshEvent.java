/*
 * Implements only ShelfChangedEvent and carries no fields or any data of its own.
 */
package com.dorrezo.reader.event;

public class GuardListRefreshEvent implements ShelfChangedEvent {
}
