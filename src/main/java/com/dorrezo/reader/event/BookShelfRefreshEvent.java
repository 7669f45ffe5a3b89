/*
 * A field-less RefreshShelfEvent, so it carries that class's three marker interfaces.
 */
package com.dorrezo.reader.event;

public class BookShelfRefreshEvent extends RefreshShelfEvent {
}
