// Stand-in for com.wifi.analytics (the WiFi-key SDK's analytics, not published): keeps the events
// it is handed in memory; sends nothing.
package com.wifi.analytics;

import java.util.ArrayList;
import java.util.List;

public final class Analytics {
    static final List<String> events = new ArrayList<>();

    public static synchronized void onEvent(String eventId) {
        events.add(eventId);
    }
}
