package com.dorrezo.reader;

import java.io.IOException;
import stubserver.StubServer;

/**
 * Starts the stand-in server and points the app at it through dorrezo.server, which NetworkUtils reads
 * once per JVM; surefire gives each test class its own JVM, so call this in @BeforeClass.
 */
public final class TestServer {
    private TestServer() {
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        System.setProperty("dorrezo.server", server.start());
        return server;
    }
}
