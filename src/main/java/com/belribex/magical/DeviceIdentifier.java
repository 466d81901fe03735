/*
 * Supplies device identifiers: the telephony device ID, the Android ID and the hardware serial,
 * each returned as an empty string when unavailable, plus persistent random UUIDs. getDid and
 * getPackageDid look an ID up through getCachedId, which reads a copy in the app's files directory
 * and, for getDid, a second copy on the built-in storage volume, then rewrites any copy that is
 * missing or differs. createId makes a fresh UUID only when no valid copy exists. The storage
 * volume path comes from getInternalStoragePath2, which finds a non-removable volume by reflection
 * and caches it in a static field.
 */
package com.belribex.magical;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceIdentifier {
    private static final String logTag = DeviceIdentifier.class.getSimpleName();

    /**
     * All members are static, so the class is never instantiated.
     */
    private DeviceIdentifier() {}

    /**
     * Needs READ_PHONE_STATE and a TelephonyManager; a missing permission, a missing manager, an
     * empty or null platform value, or an exception all end in an empty string, so callers never
     * get null.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    deviceId = telephonyManager.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        return deviceId;
                    }
                } catch (Exception e) {
                    Log.e(logTag, "TelephonyManager exception: " + e);
                }
                // Reached after a null or empty result or an exception, so a null from the
                // platform is not passed on.
                deviceId = "";
            }
        }
        return deviceId;
    }

    /**
     * Yields Settings.Secure.ANDROID_ID, or an empty string when the setting is null or empty.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        @SuppressLint("HardwareIds")
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null != id && !id.equals("")) {
            if (id.equals("")) {
                return "";
            }
        } else {
            return "";
        }
        return id;
    }

    /**
     * Build.SERIAL is used first; when it is empty or "unknown" (any case), Build.getSerial() is
     * tried only on SDK levels above 26 and only with READ_PHONE_STATE granted, and otherwise the
     * result is empty.
     */
    @SuppressLint("HardwareIds")
    public static String getSerialNumber(Context context) {
        String serial = Build.SERIAL;
        if (TextUtils.isEmpty(serial)
                || serial.equalsIgnoreCase("unknown")) {
            if (Build.VERSION.SDK_INT > 26) {
                if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }

                try {
                    serial = Build.getSerial();
                    if (TextUtils.isEmpty(serial)
                            || serial.equalsIgnoreCase("unknown")) {
                        return "";
                    }
                } catch (Exception ex) {
                    // Any exception from getSerial is logged and turns into an empty string.
                    Log.e(logTag, "Build.SERIAL exception: " + ex);
                    serial = "";
                }
            } else {
                serial = "";
            }
        }

        return serial;
    }

    /**
     * Looks up the UUID stored under the name "did" for the given package in both locations, and
     * creates and writes a new one only when neither holds a valid UUID. Example: if the internal
     * file is missing but the shared file holds a valid UUID, that UUID is returned and copied
     * back into the internal file.
     */
    public static String getDid(Context context,
                                String packageName) {
        String did = getCachedId(context, packageName, "did", true);
        if (TextUtils.isEmpty(did)) {
            did = createId(context, packageName, "did", true);
        }

        return did;
    }

    /**
     * Same lookup for this app's own package, but it uses the internal copy only, so the shared
     * file is neither used for the result nor written.
     */
    public static String getPackageDid(Context context) {
        String did = getCachedId(context, context.getPackageName(), "", false);
        if (TextUtils.isEmpty(did)) {
            did = createId(context, context.getPackageName(), "", false);
        }

        return did;
    }

    /**
     * Asks the PackageManager whether this app's own package holds the permission at call time.
     */
    private static boolean hasPermission(Context context,
                                         String permission) {
        return (context.getPackageManager().checkPermission(permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Both files are always read, and text that does not parse as a UUID counts as absent. With
     * checkExternal false, the internal value is used even when empty. With it true, internal wins
     * and external is used only when internal is empty. The chosen ID is then written to each copy
     * that is empty or differs, and an empty result tells the caller to create one.
     */
    private static String getCachedId(Context context,
                                      String packageName,
                                      String subDirName,
                                      boolean checkExternal) {
        File internalFile = internalIdFile(context, packageName, subDirName);
        File externalFile = externalIdFile(context, packageName, subDirName);
        String internalId = readFile(internalFile);
        if (!isValidUuid(internalId)) {
            internalId = "";
        }

        String externalId = readFile(externalFile);
        if (!isValidUuid(externalId)) {
            externalId = "";
        }

        boolean internalEmpty = TextUtils.isEmpty(internalId);
        boolean externalEmpty = TextUtils.isEmpty(externalId);
        String id = "";
        // Both not empty, choose internal id first.
        if (!checkExternal || !internalEmpty) {
            id = internalId;
        } else if (!externalEmpty) {
            // When internal id is empty, fetch external id.
            id = externalId;
        }

        if (!TextUtils.isEmpty(id)) {
            // This is false when the internal copy was the source, so that file is rewritten only
            // when the ID came from the shared copy.
            if (internalEmpty || !internalId.equals(id)) {
                new StringBuilder("Copy ID ").append(packageName).append(".").append(subDirName).append(": ").append(id).append(" to internal");
                writeFile(internalFile, id);
            }
            if (checkExternal) {
                // Write id to external file if external id is missing, invalid or different.
                if (externalEmpty || !externalId.equals(id)) {
                    new StringBuilder("Copy ID ").append(packageName).append(".").append(subDirName).append(": ").append(id).append(" to external");
                    writeFile(externalFile, id);
                }
            }
        }
        return id;
    }

    /**
     * Writes a lowercase random UUID to the internal file and, when checkExternal is set, to the
     * shared file. A failed write is only logged, so the ID is returned even if it was not stored.
     */
    private static String createId(Context context,
                                   String packageName,
                                   String subDirName,
                                   boolean checkExternal) {
        File internalFile = internalIdFile(context, packageName, subDirName);
        File externalFile = externalIdFile(context, packageName, subDirName);
        String id = UUID.randomUUID().toString().toLowerCase();
        new StringBuilder("Create UUID ").append(packageName).append(".").append(subDirName).append(": ").append(id);
        writeFile(internalFile, id);
        if (checkExternal) {
            writeFile(externalFile, id);
        }
        return id;
    }

    /**
     * Validity is whatever UUID.fromString accepts; null or any parse exception gives false, so
     * text with extra characters such as a trailing newline counts as no ID.
     */
    private static boolean isValidUuid(String uuid) {
        try {
            if (uuid != null) {
                UUID.fromString(uuid);
                return true;
            }
        } catch (Exception ex) {
            // invalid UUID
        }

        return false;
    }

    /**
     * Builds <filesDir>/user_ids/<packageName>.<subDirName>, for example .../files/user_ids/p.did
     * for package p; the fixed /data/data path is used only when getFilesDir returns null.
     */
    private static File internalIdFile(Context context,
                                       String packageName,
                                       String subDirName) {
        String fileName = packageName + "." + subDirName;
        String dirPath;

        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            dirPath = filesDir.getPath();
        } else {
            dirPath = "/data/data/" + context.getPackageName() + "/files";
        }

        dirPath = dirPath + "/user_ids";
        return new File(dirPath, fileName);
    }

    /**
     * Every package name maps to its own file inside one fixed directory under Android/data on the
     * volume chosen by getInternalStoragePath2.
     */
    private static File externalIdFile(Context context,
                                       String packageName,
                                       String subDirName) {
        String fileName = packageName + "." + subDirName;
        String dirPath = getInternalStoragePath2(context) + "/Android/data/com.android.vending.user.ids";
        return new File(dirPath, fileName);
    }

    /**
     * A missing file or any read error gives an empty string; otherwise the whole file is read at
     * once and decoded with the platform default charset.
     */
    private static String readFile(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();

            return new String(bytes);
        } catch (Exception ex) {
            Log.e(logTag, "readFile failed: " + ex);
        }
        return "";
    }

    /**
     * Creates missing parent directories, then overwrites the file with the content's
     * default-charset bytes; any failure is logged and gives false.
     */
    private static boolean writeFile(File file, String content) {
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.flush();
            out.close();
            return true;
        } catch (Exception ex) {
            Log.e(logTag, "writeFile failed: " + ex);
        }

        return false;
    }

    /**
     * Stays null until a non-removable volume is found, after which every later call returns this
     * path without a new lookup.
     */
    private static String internalStoragePath = null;

    /**
     * returns: the StorageVolumeRef[] by getVolumeList().
     */
    private static StorageVolumeRef[] getStorageVolumes(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            // getVolumeList, and each volume's getPath and isRemovable, are reached by reflection.
            // Any Exception or Error on the way is logged and gives an empty array.
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] storageVolumes = (Object[]) getVolumeList.invoke(storageManager);

            StorageVolumeRef[] list = new StorageVolumeRef[storageVolumes.length];

            Class<?> StorageVolumeCls = Class.forName("android.os.storage.StorageVolume");
            for (int i = 0; i < list.length; i++) {
                Object storageVolume = storageVolumes[i];
                // Call StorageVolume.getPath()
                Method getPath = StorageVolumeCls.getDeclaredMethod("getPath");
                if (!getPath.isAccessible()) {
                    getPath.setAccessible(true);
                }
                String path = (String) getPath.invoke(storageVolume);
                // Call StorageVolume.isRemovable()
                Method isRemovable = StorageVolumeCls.getDeclaredMethod("isRemovable");
                if (!isRemovable.isAccessible()) {
                    isRemovable.setAccessible(true);
                }
                boolean removable = (Boolean) isRemovable.invoke(storageVolume);

                // The constructor throws on a null path, which the catch turns into an empty
                // result for the whole list.
                list[i] = new StorageVolumeRef(path, removable);
                new StringBuilder("StorageVolumeRef: ").append(list[i]);
            }

            return list;
        } catch (Exception ex) {
            Log.e(logTag, "StorageVolume.getVolumeList() exception.", ex);
        } catch (Error ex) {
            Log.e(logTag, "StorageVolume.getVolumeList() error.", ex);
        }

        return new StorageVolumeRef[0];
    }

    /**
     * Uses the cached path when set; otherwise it caches and returns the first non-removable
     * volume in getVolumeList order. If the list is empty or every volume is removable, it returns
     * the primary external storage directory.
     */
    private static String getInternalStoragePath2(Context context) {
        if (internalStoragePath != null) {
            return internalStoragePath;
        }

        // Fallback is not cached, so the volume lookup is retried next time.
        String fallbackPath = Environment.getExternalStorageDirectory().getPath();

        StorageVolumeRef[] storageVolumes = getStorageVolumes(context);
        if (storageVolumes.length > 0) {
            for (StorageVolumeRef storageVolume : storageVolumes) {
                if (!storageVolume.removable) {
                    internalStoragePath = storageVolume.path;
                    new StringBuilder("getInternalStoragePath(): ").append(internalStoragePath);
                    return internalStoragePath;
                }
            }
        }

        Log.e(logTag, "getInternalStoragePath() can NOT found a built-in volume.");
        return fallbackPath;
    }

    /**
     * An immutable volume path and removable flag whose equality compares paths only, so entries
     * with the same path but different flags are equal.
     */
    static final class StorageVolumeRef {

        public final String path;
        public final boolean removable;

        /**
         * A null path is rejected so that equals can call path.equals without a check.
         */
        private StorageVolumeRef(String path, boolean removable) {
            if (path == null) {
                throw new IllegalArgumentException("path can not be null.");
            }
            this.path = path;
            this.removable = removable;
        }

        @Override
        public final boolean equals(Object o) {
            if (o != null && o instanceof StorageVolumeRef) {
                StorageVolumeRef that = (StorageVolumeRef) o;
                return this.path.equals(that.path);
            }
            return false;
        }

        @Override
        public final String toString() {
            return "StorageVolumeRef[path=" + this.path + ",removable=" + this.removable + "]";
        }
    }
}
