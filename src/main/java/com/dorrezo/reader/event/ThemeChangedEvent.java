/*
 * Empty NightModeChangedEvent subclass, so it is also a NightModeEvent.
 */
package com.dorrezo.reader.event;

public class ThemeChangedEvent extends NightModeChangedEvent {
}
