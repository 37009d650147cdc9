/*
 * Hands out a context's default SharedPreferences, which the web bridge uses for its stored
 * settings.
 */
package at.evritra.reviermanager.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config {

    public static SharedPreferences getConfig(Context ctxt) {
        return PreferenceManager.getDefaultSharedPreferences(ctxt);
    }
}
