/*
 * Empty ShelfRefreshEvent subclass like BookCoverEvent, with no marker interfaces at all.
 */
package com.dorrezo.reader.event;

public class CoverDownloadedEvent extends ShelfRefreshEvent {
}
