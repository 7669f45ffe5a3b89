/*
 * Inherits RefreshShelfEvent's three marker interfaces and adds no fields of its own.
 */
package com.dorrezo.reader.event;

public class BookCollectedEvent extends RefreshShelfEvent {
}
