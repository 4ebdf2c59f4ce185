/*
 * Chooses between US English and German for the interface and applies the choice to the default
 * locale and to the context's resources.
 */
package app.routing;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import prefs.PreferencesHelper;
import bits.BitUtils;

import java.util.Locale;

/**
 * Helps with forcing the user interface language.
 */
public final class LocaleHelper
{
	public static Locale overrideLocale = null;

	public static boolean isEnglishPreferred(Context context)
	{
		boolean forceEn;

		// Once applyLocale has run, overrideLocale is set, so later calls only compare it with
		// Locale.US and apply nothing.
		if (overrideLocale != null) {
			forceEn = overrideLocale == Locale.US;
		}
		else {
			// The flags default to 0, which leaves both bits clear and lets the device language
			// decide; a language starting with de gives German, and any other language gives
			// English.
			long flags2nd = PreferencesHelper.getPreferences(context).getLong("key_abstract_flag_2nd", 0);

			// When bit 28 is set, bit 27 chooses English; otherwise the device language decides
			if (BitUtils.hasFlag(flags2nd, 268435456L)) {
				forceEn = BitUtils.hasFlag(flags2nd, 134217728L);
			}
			else
				forceEn = ! (Locale.getDefault().getLanguage().length() >= 2 && Locale.getDefault().getLanguage().substring(0, 2).compareToIgnoreCase("de") == 0);

			if (forceEn) {
				LocaleHelper.applyLocale(context, Locale.US);
			}
			else
				LocaleHelper.applyLocale(context, Locale.GERMANY);
		}

		return forceEn;
	}

	public static void applyLocale(Context context, Locale locale)
	{
		Locale.getDefault();
		overrideLocale = locale;

		if (locale != null)
		{
			Locale.setDefault(locale);
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics disp = resources.getDisplayMetrics();
			int SDK_INT = Build.VERSION.SDK_INT;

			// The configuration is changed in place and then pushed to the resources, so strings
			// loaded afterwards use the new locale.
			config.setLocale(locale);

			if (SDK_INT > 24 && context.getApplicationContext() != null)
			{
				context
				.getApplicationContext()
				.createConfigurationContext(config);
			}

			resources.updateConfiguration(config, disp);
		}
	}
}
