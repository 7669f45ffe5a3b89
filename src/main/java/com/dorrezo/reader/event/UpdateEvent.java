/*
 * Declares nothing, so only its class carries meaning.
 */
package com.dorrezo.reader.event;

public class UpdateEvent {
}
