// Stand-in for wk.analytics.core (an unpublished analytics SDK): start() only marks it started;
// nothing is collected or sent.
package wk.analytics.core;

public final class WkAnalytics {
    static boolean started;

    public static void start() {
        started = true;
    }
}
