// Stand-in for the app's base library: reads the app's shared preferences.
package plobalapps.android.baselib.utils;

import android.content.Context;

public class Preferences {

    public static Preferences getInstance() {
        return new Preferences();
    }

    public long getLong(Context context, String name, String key, long defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
