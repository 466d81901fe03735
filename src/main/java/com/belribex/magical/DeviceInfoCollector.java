/*
 * Fills a caller-supplied string map with device identifiers, build details and three values read
 * from shared preferences. Three name-based UUIDs are derived. Each one starts from a different
 * identifier and has the same extra fields appended. Each UUID is stored twice: once in its
 * standard dashed form, and once in a compact form rebuilt from the UUID's two 64-bit halves.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;
import java.util.UUID;

public final class DeviceInfoCollector {

    public DeviceInfoCollector() {
    }

    /**
     * Puts seventeen entries into the map, overwriting any entries that already have the same
     * keys; nothing is removed.
     */
    public static void collectDeviceInfo(Context context, Map<String, String> headers) {
        String uuid = generateUuid(context, 1);
        headers.put("uid", compactUuid(uuid));
        headers.put("uuid", uuid);
        uuid = generateUuid(context, 2);
        headers.put("uid2", compactUuid(uuid));
        headers.put("uuid2", uuid);
        uuid = generateUuid(context, 3);
        headers.put("uid3", compactUuid(uuid));
        headers.put("uuid3", uuid);
        headers.put("imei", DeviceIdentifier.getDeviceId(context));
        headers.put("androidId", DeviceIdentifier.getAndroidId(context));
        headers.put("buildSerial", DeviceIdentifier.getSerialNumber(context));
        headers.put("deviceId", DeviceIdentifier.getDid(context, "com.belribex"));
        headers.put("brand", Build.BRAND);
        headers.put("model", Build.MODEL);
        headers.put("platformVersion", Build.VERSION.RELEASE);
        headers.put("installationId", DeviceIdentifier.getPackageDid(context));
        // Mode 0 is MODE_PRIVATE; keys that were never stored give empty strings rather than null.
        SharedPreferences sp = context.getSharedPreferences("validator", 0);
        headers.put("pid", sp.getString("pid", ""));
        headers.put("puid", sp.getString("puid", ""));
        headers.put("pname", sp.getString("pname", ""));
    }

    /**
     * Any uidType other than 2 or 3 falls back to the same identifier as type 1.
     * UUID.nameUUIDFromBytes hashes the joined string into a version 3 UUID, so the same inputs
     * always give the same UUID. A null part is joined as the text null rather than failing.
     */
    private static String generateUuid(Context context, int uidType) {
        String uid = "";
        switch (uidType) {
            case 1:
                uid = DeviceIdentifier.getDeviceId(context);
                break;
            case 2:
                uid = DeviceIdentifier.getAndroidId(context);
                break;
            case 3:
                uid = DeviceIdentifier.getSerialNumber(context);
                break;
            default:
                uid = DeviceIdentifier.getDeviceId(context);
        }
        String string = uid + DeviceIdentifier.getDid(context, "com.belribex") + context.getPackageName() + "photoapp.example";
        uid = UUID.nameUUIDFromBytes(string.getBytes()).toString();
        return uid;
    }

    /**
     * Rebuilds the UUID group by group from its two 64-bit halves. Each shift moves one group into
     * the low bits and is paired with that group's digit count (8, 4, 4, 4, 12). For example,
     * shifting the high half right by 32 brings the first group down.
     */
    private static String compactUuid(String uuidString) {
        UUID uuid = UUID.fromString(uuidString);
        String uuidHex = HexFormatter.format((uuid.getMostSignificantBits() >> 32), 8) +
                HexFormatter.format((uuid.getMostSignificantBits() >> 16), 4) +
                HexFormatter.format(uuid.getMostSignificantBits(), 4) +
                HexFormatter.format((uuid.getLeastSignificantBits() >> 48), 4) +
                HexFormatter.format(uuid.getLeastSignificantBits(), 12);
        return uuidHex;
    }
}
