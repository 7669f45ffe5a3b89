/*
 * Carries no data, so only its class can tell listeners apart.
 */
package com.dorrezo.reader.event;

public class AccountRefreshEvent {
}
