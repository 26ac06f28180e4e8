package com.midalia.app;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies a stored language code to a context.
 */
public final class LocaleHelper {

    private LocaleHelper() {}

    /**
     * Makes the language the default locale and returns the context wrapped in a configuration
     * for it. An empty code (no language chosen yet) leaves the context as it is.
     */
    public static Context setLocale(Context context, String languageCode) {
        if (languageCode == null || languageCode.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
