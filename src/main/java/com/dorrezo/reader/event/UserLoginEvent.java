/*
 * Empty LoginSuccessEvent subclass; each instance is also a LoginSuccessEvent.
 */
package com.dorrezo.reader.event;

public class UserLoginEvent extends LoginSuccessEvent {
}
