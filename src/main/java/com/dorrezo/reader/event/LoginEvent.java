/*
 * Field-less event type; an instance carries nothing beyond its class.
 */
package com.dorrezo.reader.event;

public class LoginEvent {
}
