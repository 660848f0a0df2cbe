// Stand-in for the app's base library: the base url of the backend API, read from the app's shared preferences.
package plobalapps.android.baselib.utils;

import android.content.Context;

public class PlobalFunctions {

    public static final String BASE_URL = "base_url";

    public static PlobalFunctions getInstance(Context context) {
        return new PlobalFunctions();
    }

    public String getBaseUrl(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(BASE_URL, "");
    }
}
