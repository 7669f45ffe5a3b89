// Stand-in for badge (an unpublished launcher-badge package): keeps the app icon's unread count;
// no launcher is told.
package badge;

import android.content.Context;

public final class BadgeManager {
    private static final BadgeManager INSTANCE = new BadgeManager();
    private int count;

    public static BadgeManager getInstance(Context context) {
        return INSTANCE;
    }

    public static BadgeManager from(Context context) {
        return INSTANCE;
    }

    public void setBadgeCount(int count) {
        this.count = Math.max(count, 0);
    }

    public void applyCount(int count) {
        setBadgeCount(count);
    }

    public void setBadgeNumber(int count) {
        setBadgeCount(count);
    }
}
