/*
 * Checks the CachedSetting subclasses against the real "group" preferences file under Robolectric.
 * Committed values reach newly made setting objects, and absent or unparsable stored strings yield
 * the defaults. A value once read is not read again. Tests call settings() again to get objects
 * with empty caches, since one instance answers from memory after its first read.
 */
package com.quaverix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachedSettingTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * One shared Date instance, so the default comparison in the fallback test uses the same
     * value.
     */
    final Date defaultDate = new Date(5);

    /** A fresh setting of each type, as another start of the app makes them. */
    List<CachedSetting<?>> settings() {
        // New objects each call; the keys differ, so the four settings share one file without
        // colliding.
        return Arrays.<CachedSetting<?>>asList(
                new CachedIntSetting("group", "int", 7),
                new CachedLongSetting("group", "long", 8L),
                new CachedStringBackedIntSetting("group", "stringInt", 9),
                new CachedStringBackedDateSetting("group", "date", defaultDate));
    }

    SharedPreferences.Editor edit() {
        return context.getSharedPreferences("group", Context.MODE_PRIVATE).edit();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void valuesSavedWithCommitAreReadBack() {
        // 1L << 40 lies beyond the int range, so the long setting must keep all 64 bits.
        List<Object> values = Arrays.<Object>asList(-3, 1L << 40, 42, new Date(1000));
        List<CachedSetting<?>> settings = settings();
        for (int i = 0; i < 4; i++)
            ((CachedSetting<Object>) settings.get(i)).SetValueAndCommit(context, values.get(i));
        // Fresh objects start with empty caches, so these reads come from the committed
        // preferences.
        settings = settings();
        for (int i = 0; i < 4; i++)
            assertEquals(values.get(i), settings.get(i).GetValue(context));
    }

    @Test
    public void missingOrMalformedValuesFallBackToTheDefault() {
        List<Object> defaults = Arrays.<Object>asList(7, 8L, 9, defaultDate);
        List<CachedSetting<?>> settings = settings();
        for (int i = 0; i < 4; i++)
            assertEquals(defaults.get(i), settings.get(i).GetValue(context));

        // "99999999999" overflows an int and "abc" is no date, so both string-backed settings must
        // fall back to 9 and defaultDate.
        edit().putString("stringInt", "99999999999").putString("date", "abc").commit();
        settings = settings();
        assertEquals(9, settings.get(2).GetValue(context));
        assertEquals(defaultDate, settings.get(3).GetValue(context));
    }

    @Test
    public void theValueIsKeptOnceRead() {
        CachedSetting<?> setting = settings().get(0);
        assertEquals(7, setting.GetValue(context));
        // The stored value changes behind the setting's back after its first read; the cached 7 is
        // still returned.
        edit().putInt("int", 11).commit();
        assertEquals(7, setting.GetValue(context));
    }
}
