/*
 * Data-free event; its type is the entire message it carries.
 */
package com.dorrezo.reader.event;

public class ProfileRefreshEvent {
}
