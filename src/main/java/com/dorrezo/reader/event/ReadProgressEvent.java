/*
 * Carries no fields; only the event's class conveys any meaning.
 */
package com.dorrezo.reader.event;

public class ReadProgressEvent {
}
