/*
 * Wraps one private SharedPreferences file, "PersistentData", with typed save and load calls used
 * for settings and game data. Every save applies its own single-key edit. A load of a missing key
 * returns 0, 0L, 0.0f or an empty string.
 */
package com.pelsaza.matching.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsaza.matching.MainActivity;

public class PreferencesStore
{
    SharedPreferences prefs;

    public PreferencesStore(MainActivity activity)
    {
        int prefsMode = Context.MODE_PRIVATE;
        prefs =
            activity.getSharedPreferences (
            "PersistentData",
            prefsMode
        );
    }

    public void saveString(
        String name,
        String value
    )
    {
        SharedPreferences.Editor e =
            prefs
                .edit();
        e.putString(
            name,
            value
        );
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadX call right after sees the new value.
        e.apply();
    }

    public int loadInt(
        String name
    )
    {
        return prefs
            .getInt(
                name,
                0
            );
    }

    public long loadLong(
        String name
    )
    {
        return prefs
                .getLong(
                        name,
                        0
                );
    }

    public String loadString(
        String name
    )
    {
        return prefs
            .getString(
                name,
                ""
            );
    }

    public void saveInt(
        String name,
        int value
    )
    {
        SharedPreferences.Editor e =
            prefs
                .edit();
        e.putInt(
            name,
            value
        );
        e.apply();
    }

    public float loadFloat(
        String name
    )
    {
        return prefs
            .getFloat(
                name,
                (float)0.0
            );
    }

    public void saveFloat(
        String name,
        float value
    )
    {
        SharedPreferences.Editor e =
            prefs
                .edit();
        e.putFloat(
            name,
            value
        );
        e.apply();
    }

    public void saveLong(
            String name,
            long value
    )
    {
        SharedPreferences.Editor e =
                prefs
                        .edit();
        e.putLong(
                name,
                value
        );
        e.apply();
    }

}
