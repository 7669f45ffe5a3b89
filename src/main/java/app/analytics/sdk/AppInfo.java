package app.analytics.sdk;

/**
 * The app part of every log line, columns extra2 to extra8: OS release, SDK level, version name,
 * build number, channel, device id and install id.
 */
public class AppInfo {
    public final String value2;
    public final String value3;
    public final String value4;
    public final String value5;
    public final String value6;
    public final String value7;
    public final String value8;

    public AppInfo(String osRelease, String sdkLevel, String versionName, String build, String channel,
                   String deviceId, String installId) {
        value2 = osRelease;
        value3 = sdkLevel;
        value4 = versionName;
        value5 = build;
        value6 = channel;
        value7 = deviceId;
        value8 = installId;
    }
}
