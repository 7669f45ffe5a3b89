/*
 * Empty class; receivers can tell it apart only by its type.
 */
package com.dorrezo.reader.event;

public class UserInfoEvent {
}
