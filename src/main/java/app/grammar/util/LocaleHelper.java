/*
 * Turns a locale index into a Locale, keeps it in currentLocale and makes it the JVM default, then
 * pushes it into Android configurations. applySavedLocale reads the index from SettingsPrefs,
 * while applyLocaleIndex takes one directly; both use the same mapping, where any index other than
 * 1, 2, 5 or 6 gives English. The Japanese, Spanish and English language codes come from string
 * resources. One of the apply methods must run first, since applyToContext does nothing while
 * currentLocale is null.
 */
package app.grammar.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import bc.leg.R;

import java.util.Locale;

public class LocaleHelper {

    public static Locale currentLocale;

    public static void applySavedLocale(Context context) {
        int index = SettingsPrefs.getLocaleIndex(context);
        if (index == 5) {
            currentLocale = new Locale(context.getString(R.string.label_localytics_ja));
        } else if (index == 6) {
            currentLocale = new Locale(context.getString(R.string.label_localytics_es));
        } else if (index == 1) {
            currentLocale = Locale.TRADITIONAL_CHINESE;
        } else if (index == 2) {
            currentLocale = Locale.SIMPLIFIED_CHINESE;
        } else {
            currentLocale = new Locale(context.getString(R.string.label_localytics_en));
        }
        Locale.setDefault(currentLocale);
    }

    public static void applyLocaleIndex(Context context, int index) {
        if (index == 5) {
            currentLocale = new Locale(context.getString(R.string.label_localytics_ja));
        } else if (index == 6) {
            currentLocale = new Locale(context.getString(R.string.label_localytics_es));
        } else if (index == 1) {
            currentLocale = Locale.TRADITIONAL_CHINESE;
        } else if (index == 2) {
            currentLocale = Locale.SIMPLIFIED_CHINESE;
        } else {
            currentLocale = new Locale(context.getString(R.string.label_localytics_en));
        }
        Locale.setDefault(currentLocale);
    }

    /**
     * applyOverrideConfiguration must be called before the wrapper first loads its resources, so
     * this belongs early in the context's setup.
     */
    public static void applyToContext(ContextThemeWrapper themedContext) {
        if (currentLocale != null) {
            Configuration overrideConfiguration = new Configuration();
            overrideConfiguration.setLocale(currentLocale);
            themedContext.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    public static void updateAppConfiguration(Application context, Configuration baseConfig) {
        // Works on a copy so the caller's baseConfig is left unchanged; only the locale is
        // replaced.
        Configuration configuration = new Configuration(baseConfig);
        configuration.locale = currentLocale;
        Resources baseResources = context.getBaseContext().getResources();
        baseResources.updateConfiguration(configuration, baseResources.getDisplayMetrics());
    }

}
