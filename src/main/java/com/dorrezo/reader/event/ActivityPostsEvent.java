/*
 * Empty class whose type alone can identify what a receiver gets.
 */
package com.dorrezo.reader.event;

public class ActivityPostsEvent {
}
