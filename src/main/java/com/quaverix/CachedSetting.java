/*
 * Keeps one typed preference in memory per instance. GetValue reads it through the subclass's
 * GetValueInternal on the first call only and then answers from the field. SetValueAndCommit
 * updates the field and marks it read, then has the subclass write it into an editor that it
 * commits.
 */
package com.quaverix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A setting read from its preferences once and kept. The group names the preferences file; null
 * is the app's default preferences.
 */
public abstract class CachedSetting<T> {

    private final String group;
    protected final String name;
    protected final T defaultValue;
    protected T value;
    /**
     * Marks the cache as filled, so a null that GetValueInternal returns is kept and not read
     * again.
     */
    private boolean read;

    public CachedSetting(String group, String name, T defaultValue) {
        this.group = group;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    protected abstract T GetValueInternal(SharedPreferences prefs);

    /**
     * Runs after value has been assigned and receives only the editor, so implementations write
     * the field.
     */
    protected abstract void SetValueInternal(SharedPreferences.Editor prefs);

    private SharedPreferences GetPreferences(Context context) {
        // A null group uses the app's default preferences file, so settings with the same name in
        // different groups stay apart.
        return group == null ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public T GetValue(Context context) {
        if (!read) {
            value = GetValueInternal(GetPreferences(context));
            read = true;
        }
        return value;
    }

    public void SetValueAndCommit(Context context, T newValue) {
        value = newValue;
        read = true;
        SharedPreferences.Editor editor = GetPreferences(context).edit();
        SetValueInternal(editor);
        // commit writes synchronously, so a setting object made later reads the new value.
        editor.commit();
    }
}
