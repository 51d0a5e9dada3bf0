/*
 * Answers one question about the running Android version: true from API level 29 (Android 10, Q)
 * on, false below it.
 */
package storage;

import android.os.Build;

/**
 * Storage rules that changed between Android versions.
 */
public final class StorageCompat {
    private StorageCompat() {
    }

    /**
     * From Android 10 on, the app writes its landscapes without the external-storage permission.
     */
    public static boolean canWriteWithoutPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
