package com.dorrezo.reader.client;

/**
 * A connection-like resource that ClientManager keeps until the caches are cleared.
 */
public interface Client {
    void close();
}
