// Stand-in for log.remote.error (an unpublished remote error log): keeps the user id and the
// reports it is handed in memory; sends nothing.
package log.remote.error;

import java.util.ArrayList;
import java.util.List;

public final class ErrorLogger {
    private static final ErrorLogger INSTANCE = new ErrorLogger();
    private final List<String> reports = new ArrayList<>();
    private String userId;

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void report(String report) {
        reports.add(userId + " " + report);
    }
}
