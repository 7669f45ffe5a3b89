/*
 * Empty subclass, so each instance is also an AccountChangedEvent.
 */
package com.dorrezo.reader.event;

public class AccountChangeEvent extends AccountChangedEvent {
}
