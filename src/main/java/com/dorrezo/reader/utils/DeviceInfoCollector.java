/*
 * On the first call, derives a name-based UUID from the Android id and build fields and stores its
 * text in private prefs; later calls parse the stored text, so the id stays fixed even if those
 * inputs change.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A stable id of this device, made once from its Android id and build, then kept in prefs. */
public class DeviceInfoCollector {
    private final Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    public UUID collect() {
        SharedPreferences prefs = context.getSharedPreferences("device_info_collector", Context.MODE_PRIVATE);
        String stored = prefs.getString("device_id", null);
        if (stored != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is malformed.
            return UUID.fromString(stored);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id is concatenated as the text "null".
        String seed = androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        UUID id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
        // apply writes in the background; the id is returned at once.
        prefs.edit().putString("device_id", id.toString()).apply();
        return id;
    }
}
