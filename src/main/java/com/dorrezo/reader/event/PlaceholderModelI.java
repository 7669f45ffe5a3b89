/*
 * Empty RefreshShelfEvent subclass, inheriting the three marker interfaces with no data.
 */
package com.dorrezo.reader.event;

public class PlaceholderModelI extends RefreshShelfEvent {
}
