/*
 * Adds nothing to RefreshShelfEvent, so it shares its three marker interfaces.
 */
package com.dorrezo.reader.event;

public class AddToShelfEvent extends RefreshShelfEvent {
}
