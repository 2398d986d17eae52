/*
 * Builds a context whose resources resolve in a chosen language. wrap copies the base context's
 * configuration, sets the locale from the language code, and wraps a configuration context made
 * from that copy, so the base configuration is left unchanged.
 */
package com.project.romk_.design;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources resolve in the given language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}
