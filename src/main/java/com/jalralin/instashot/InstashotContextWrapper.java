package com.jalralin.instashot;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the app's chosen language rather than the device's.
 */
public class InstashotContextWrapper extends ContextWrapper {

    private InstashotContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new InstashotContextWrapper(context.createConfigurationContext(configuration));
    }
}
