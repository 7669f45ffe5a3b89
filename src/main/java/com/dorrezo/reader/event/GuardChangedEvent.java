/*
 * Field-less event implementing ShelfChangedEvent directly, without RefreshShelfEvent's two
 * book-status markers.
 */
package com.dorrezo.reader.event;

public class GuardChangedEvent implements ShelfChangedEvent {
}
