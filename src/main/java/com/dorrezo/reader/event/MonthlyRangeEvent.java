/*
 * Empty type whose class is the only information it carries.
 */
package com.dorrezo.reader.event;

public class MonthlyRangeEvent {
}
