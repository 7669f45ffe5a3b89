/*
 * Carries one public int action code, 0 until a sender assigns it.
 */
package com.dorrezo.reader.event;

public class WebPageActionEvent {
    public int action;
}
