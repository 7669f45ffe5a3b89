/*
 * Empty AccountChangedEvent subclass carrying no user data of its own.
 */
package com.dorrezo.reader.event;

public class UserChangedEvent extends AccountChangedEvent {
}
