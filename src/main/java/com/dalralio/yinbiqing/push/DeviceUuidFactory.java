/*
 * Gives a stable per-install id. The first constructor call stores a random UUID string in private
 * preferences, and later calls read it back, so every instance on one install returns the same
 * value.
 */
package com.dalralio.yinbiqing.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id made on first use and kept in preferences. */
public class DeviceUuidFactory {
    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).commit();
        }
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
