// Stand-in for Fabric Answers (com.crashlytics.android.answers, served only from Fabric's own repository): a search event.
package com.crashlytics.android.answers;

public class SearchEvent {
    String query;

    public SearchEvent putQuery(String query) {
        this.query = query;
        return this;
    }
}
