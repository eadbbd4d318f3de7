/*
 * Persists an integer setting as decimal text, saving 42 as "42"; unparsable text such as "abc" or
 * "99999999999" reads back as the default.
 */
package com.quaverix;

import android.content.SharedPreferences;

public class CachedStringBackedIntSetting extends CachedSetting<Integer> {

    public CachedStringBackedIntSetting(String group, String name, Integer defaultValue) {
        super(group, name, defaultValue);
    }

    @Override
    protected Integer GetValueInternal(SharedPreferences prefs) {
        // Null for a missing key also fails parsing, yielding the default.
        String value = prefs.getString(name, null);
        Integer val;
        try {
            val = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            val = defaultValue;
        }
        return val;
    }

    @Override
    protected void SetValueInternal(SharedPreferences.Editor prefs) {
        prefs.putString(name, String.valueOf(value));
    }

}
