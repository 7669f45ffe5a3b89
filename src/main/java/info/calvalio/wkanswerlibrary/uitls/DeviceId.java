/*
 * Produces one UUID per install, held in a static field shared by every instance and saved under
 * "device_id" in the device_id.xml preferences. The first construction derives it from the saved
 * value if present. Otherwise it uses android_id, which is cached under "android_id" in the same
 * file that DeviceInfo.getAndroidId uses, then the telephony device id, and finally a random UUID.
 * Later constructions return early.
 */
package info.calvalio.wkanswerlibrary.uitls;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceId {

    protected static UUID uuid;


    public DeviceId(Context context) {
        if (uuid == null) {
            // Rechecks under the class lock so a thread that waited for the lock does not derive
            // the id a second time.
            synchronized (DeviceId.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    final String id = prefs.getString("device_id", null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = prefs.getString("android_id", null);
                        if (TextUtils.isEmpty(androidId)) {
                            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (!TextUtils.isEmpty(androidId)) {
                                prefs.edit().putString("android_id", androidId).apply();
                            }
                        }
                        try {
                            final String actualId;
                            // Any android_id other than null or the fixed constant is hashed into
                            // a name-based (version 3) UUID, so the same android_id always yields
                            // the same UUID.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                actualId = androidId;
                                uuid = UUID.nameUUIDFromBytes(actualId.getBytes("utf8"));
                            } else {
                                // android_id 不可用时改用设备号，取不到则随机生成
                                actualId = DeviceInfo.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                                        ? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()
                                        : "";

                                // Without READ_PHONE_STATE the id is an empty string rather than
                                // null, so a random UUID is used only when getDeviceId itself
                                // returns null.
                                if (actualId != null) {
                                    uuid = UUID.nameUUIDFromBytes(actualId.getBytes("utf8"));
                                } else {
                                    uuid = UUID.randomUUID();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        final SharedPreferences.Editor editor = prefs.edit();
                        // commit writes synchronously, so the id is persisted before the
                        // constructor returns and later processes take the fromString branch.
                        editor.putString("device_id", uuid.toString()).commit();
                    }
                }
            }
        }
    }


    public UUID getUuid() {
        return uuid;
    }

}
