// Stand-in for analytics.eguan.sdk (an unpublished analytics SDK): keeps the app key and channel
// it is started with; sends nothing.
package analytics.eguan.sdk;

import android.content.Context;

public final class EguanAgent {
    public static boolean enabled;
    static String appKey;
    static String channel;

    public static void init(Context context, String key, String channelId) {
        if (!enabled) {
            return;
        }
        appKey = key;
        channel = channelId;
    }
}
