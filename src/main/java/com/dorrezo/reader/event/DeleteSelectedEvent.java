/*
 * Empty subclass of RemoveBookEvent, which itself carries no data or interfaces.
 */
package com.dorrezo.reader.event;

public class DeleteSelectedEvent extends RemoveBookEvent {
}
