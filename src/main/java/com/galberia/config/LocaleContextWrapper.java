/*
 * Wraps a context so its resources use the locale the application chooses. When a locale is set,
 * wrap also makes it the JVM default and builds a new configuration context with it. When no
 * locale is set, the given context is wrapped unchanged.
 */
package com.galberia.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.galberia.application.GalberiaApplication;

import java.util.Locale;

/**
 *  Wraps a context to override Locale/Language settings per App
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = GalberiaApplication.getInstance().getLocale(context);

        if (locale != null) {
            // Setting the default changes locale-based formatting for the whole process, not only
            // for this context.
            Locale.setDefault(locale);

            applyLocale(config, locale);
            context = context.createConfigurationContext(config);
        }

        return new LocaleContextWrapper(context);
    }

    public static void applyLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }
}
