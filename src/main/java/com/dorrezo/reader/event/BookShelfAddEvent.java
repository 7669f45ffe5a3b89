/*
 * Empty subclass of RefreshShelfEvent that keeps all three of its marker interfaces.
 */
package com.dorrezo.reader.event;

public class BookShelfAddEvent extends RefreshShelfEvent {
}
