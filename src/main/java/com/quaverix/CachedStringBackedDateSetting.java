/*
 * Persists a Date setting as the decimal text of its millisecond time, so a Date 1500 ms after the
 * epoch is saved as "1500" and read back as the same instant.
 */
package com.quaverix;

import android.content.SharedPreferences;

import java.util.Date;

public class CachedStringBackedDateSetting extends CachedSetting<Date> {

    public CachedStringBackedDateSetting(String group, String name, Date defaultValue) {
        super(group, name, defaultValue);
    }

    @Override
    protected Date GetValueInternal(SharedPreferences prefs) {
        // A missing entry gives null, which parseLong rejects, so it falls to the default.
        String value = prefs.getString(name, null);
        Date val;
        try {
            Long parsed = Long.parseLong(value);
            val = new Date(parsed);
        } catch (NumberFormatException ex) {
            val = defaultValue;
        }
        return val;
    }

    @Override
    protected void SetValueInternal(SharedPreferences.Editor prefs) {
        prefs.putString(name, String.valueOf(value.getTime()));
    }
}
