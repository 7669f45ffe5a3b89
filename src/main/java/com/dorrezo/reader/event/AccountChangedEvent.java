/*
 * Field-less event type, extended by UserChangedEvent and AccountChangeEvent.
 */
package com.dorrezo.reader.event;

public class AccountChangedEvent {
}
