/*
 * Maps the app's language codes to two-letter locale tags and reads the device's primary locale.
 * getKey sends both ENG and AUTO to "en", returns null for any unknown code, and throws on a null
 * code because it switches on the string.
 */
package com.norvario.core.utility;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LanguageManager {
    public static final String ENGLISH = "ENG";
    public static final String FRENCH = "FRE";
    public static final String ITALIAN = "ITA";
    public static final String SPANISH = "SPA";
    public static final String OTHER = "AUTO";

    public static String getKey (String key){
        switch(key){
            case ENGLISH:
            case OTHER:
                return "en";
            case FRENCH:
                return "fr";
            case ITALIAN:
                return "it";
            case SPANISH:
                return "es";
        }
        return null;
    }

    public static Locale getSystemLocale(Context context) {
        // From API 24 the configuration holds a locale list and the first entry is used; older
        // versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }
}
