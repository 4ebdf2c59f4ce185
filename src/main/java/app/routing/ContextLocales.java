/*
 * Builds a context whose resources use the given locale. It sets the locale on the current
 * resource configuration and creates a configuration context from that configuration.
 */
package app.routing;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class ContextLocales {

    public static Context withLocale(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);

            final LocaleList localeList = new LocaleList(locale);
            // On Android N and later the locale list also becomes the process-wide default, so
            // locale lookups outside the returned context follow it too.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

            return context.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }


    }
}
