// Stand-in for Fabric Answers (com.crashlytics.android.answers, served only from Fabric's own repository).
// Keeps the events it is handed in memory; sends nothing.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    final List<Object> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }

    public void logSearch(SearchEvent event) {
        events.add(event);
    }
}
