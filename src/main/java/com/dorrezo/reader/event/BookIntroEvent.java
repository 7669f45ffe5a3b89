/*
 * Empty class with nothing to read beyond its own type.
 */
package com.dorrezo.reader.event;

public class BookIntroEvent {
}
