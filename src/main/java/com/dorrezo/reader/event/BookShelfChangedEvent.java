/*
 * Adds no data; its RefreshShelfEvent parent supplies its three marker interfaces.
 */
package com.dorrezo.reader.event;

public class BookShelfChangedEvent extends RefreshShelfEvent {
}
