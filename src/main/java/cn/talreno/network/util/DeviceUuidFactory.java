/*
 * Keeps one UUID for the whole process in a static field. The first constructor call fills it,
 * later calls do nothing, and getUuid returns null until then. Filling first reads the saved
 * string. If there is none, it uses a name-based UUID from ANDROID_ID, or a random one when
 * ANDROID_ID is empty or the encoding fails. It then saves the result.
 */
package cn.talreno.network.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一号. Made once from ANDROID_ID (a random one when there is none) and kept in the
 * preferences, so it stays the same for this installation.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        // A malformed saved string makes UUID.fromString throw
                        // IllegalArgumentException out of the constructor.
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        try {
                            if (androidId != null && androidId.length() > 0) {
                                // The same ANDROID_ID always gives the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            uuid = UUID.randomUUID();
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getUuid() {
        return uuid;
    }
}
