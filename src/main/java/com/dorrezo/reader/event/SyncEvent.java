/*
 * Data-free event; the class alone is the whole message it sends.
 */
package com.dorrezo.reader.event;

public class SyncEvent {
}
