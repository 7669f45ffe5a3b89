/*
 * Empty class; EventBus receivers match it purely by its type.
 */
package com.dorrezo.reader.event;

public class LoginStateEvent {
}
