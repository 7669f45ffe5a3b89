/*
 * Empty subclass of UserInfoChangedEvent, adding no fields or behaviour.
 */
package com.dorrezo.reader.event;

public class UserInfoUpdateEvent extends UserInfoChangedEvent {
}
