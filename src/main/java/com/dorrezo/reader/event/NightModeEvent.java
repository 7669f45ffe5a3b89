package com.dorrezo.reader.event;

/** Marks an event after which screens restyle for the current day or night mode. */
public interface NightModeEvent {
}
