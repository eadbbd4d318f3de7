/*
 * Stores an integer setting as a native int preference under its name, reading back the default
 * value when no entry with that name exists.
 */
package com.quaverix;

import android.content.SharedPreferences;

public class CachedIntSetting extends CachedSetting<Integer> {

    public CachedIntSetting(String group, String name, int defaultValue) {
        super(group, name, defaultValue);
    }

    @Override
    protected Integer GetValueInternal(SharedPreferences prefs) {
        return prefs.getInt(name, defaultValue);
    }

    @Override
    protected void SetValueInternal(SharedPreferences.Editor prefs) {
        prefs.putInt(name, value);
    }

}
