/*
 * Base class for a string-to-string store in which every read or write except getData locks on the
 * instance. Subclasses fill it through putValue, where a null value means delete. hasPermission is
 * a static helper that does not depend on the store.
 */
package ads.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract data component that stores key-value information
 */
public abstract class DataProvider {

    public static boolean hasPermission(String permission, Context context) {
        int res = -1;
        try {
            // If this check throws, res keeps a value other than PERMISSION_GRANTED, so the method
            // logs and returns false instead of passing the exception on.
            res = context.checkCallingOrSelfPermission(permission);
        } catch (Throwable th) {
            Logger.debug("FPDataProvider: Unable to check " + permission + " permission! Unexpected throwable in Context.checkCallingOrSelfPermission() method - " + th.getMessage());
        }
        return res == PackageManager.PERMISSION_GRANTED;
    }
    private final Map data = new HashMap();



    public boolean putValue(String key, String value) {
        // A null or empty key is rejected with false before the lock is taken.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        synchronized (this) {
            if (value == null) {
                // Returns whether the key was present. remove takes the same lock again, which
                // Java monitors allow.
                return remove(key);
            }

            data.put(key, value);
            return true;
        }
    }

    public void putAll(Map values) {
        synchronized (this) {
            // Unlike putValue, this does no key or null checks on the copied entries.
            data.putAll(values);
        }
    }

    public Map getData() {
        // Returns the internal map itself, without the lock; copyTo gives a copy made under the
        // lock.
        return data;
    }

    public String getValue(String key) {
        synchronized (this) {
            return (String) data.get(key);
        }
    }

    public void copyTo(Map target) {
        synchronized (this) {
            // Merges into target, overwriting keys that match and leaving target's other entries
            // as they are.
            target.putAll(data);
        }
    }

    public void clear() {
        synchronized (this) {
            data.clear();
        }
    }

    public boolean remove(String key) {
        synchronized (this) {
            if (data.containsKey(key)) {
                data.remove(key);
                return true;
            }
            return false;
        }
    }
}
