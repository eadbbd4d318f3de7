/*
 * Stores a long setting as a native long preference under its name, reading back the default value
 * when no entry with that name exists.
 */
package com.quaverix;

import android.content.SharedPreferences;

public class CachedLongSetting extends CachedSetting<Long> {

    public CachedLongSetting(String group, String name, long defaultValue) {
        super(group, name, defaultValue);
    }

    @Override
    protected Long GetValueInternal(SharedPreferences prefs) {
        return prefs.getLong(name, defaultValue);
    }

    @Override
    protected void SetValueInternal(SharedPreferences.Editor prefs) {
        prefs.putLong(name, value);
    }

}
