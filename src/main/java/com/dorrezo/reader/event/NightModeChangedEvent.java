/*
 * Field-less NightModeEvent implementation, and the parent class of ThemeChangedEvent.
 */
package com.dorrezo.reader.event;

public class NightModeChangedEvent implements NightModeEvent {
}
