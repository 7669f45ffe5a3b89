/*
 * Carries one public String code, null until a sender assigns it.
 */
package com.dorrezo.reader.event;

public class AuthEvent {
    public String code;
}
