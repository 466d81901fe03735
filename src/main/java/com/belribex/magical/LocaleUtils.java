/*
 * Works out one app-wide locale and writes it into the configuration of the Resources it is given.
 * The locale comes from the system locale, passed through normalize and then pick, and is kept in
 * the static appLocale, which every method shares. init sets it at start-up, onConfigChanged
 * resets it from the new configuration, and getLocale sets it lazily if neither has run. register
 * and resume only re-apply the stored locale, so they do nothing until appLocale exists.
 */
package com.belribex.magical;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import java.util.Locale;

/**
 * The app language: the system language mapped to one of the supported locales (the first one when
 * none fits), applied to every screen's resources when it is created and resumed.
 */
public final class LocaleUtils {
    public static final Locale LOCALE_PRIMARY = Locale.ENGLISH;
    public static final Locale LOCALE_SECONDARY = Locale.SIMPLIFIED_CHINESE;
    public static final Locale LOCALE_TERTIARY = Locale.TRADITIONAL_CHINESE;

    /**
     * The order matters: pick returns the first match, and index 0 is the fallback. This means a
     * Config must hold at least one locale.
     */
    private static Config config = new Config(new Locale[]{LOCALE_PRIMARY, LOCALE_SECONDARY, LOCALE_TERTIARY});
    private static Locale appLocale;

    /**
     * A screen whose resources follow the app language.
     */
    public interface TrackableScreen {
    }

    public static final class Config {
        final Locale[] locales;

        public Config(Locale[] locales) {
            this.locales = locales;
        }
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static void init(Application application) {
        appLocale = pick(getSystemLocale(application));
        apply(application.getResources());
    }

    public static void onConfigChanged(Context context, Configuration newConfig) {
        // Uses the configuration the system just delivered instead of re-reading the system
        // Resources.
        appLocale = pick(normalize(newConfig.locale));
        apply(context.getResources());
    }

    public static void register(Object screen) {
        apply(resourcesOf(screen));
    }

    public static void resume(Object screen) {
        apply(resourcesOf(screen));
    }

    public static Locale getLocale(Context context) {
        if (appLocale == null) {
            appLocale = pick(getSystemLocale(context));
        }
        return appLocale;
    }

    public static Locale getSystemLocale(Context context) {
        // Reads Resources.getSystem() rather than the context's own resources, whose locale
        // apply() may already have replaced with appLocale. The context argument is unused.
        return normalize(Resources.getSystem().getConfiguration().locale);
    }

    /**
     * Chinese scripts and regions map to the simplified or traditional locale, as LocaleUtils2 does.
     */
    private static Locale normalize(Locale locale) {
        if ("zh".equals(locale.getLanguage())) {
            // Locale.toString() includes a script suffix such as "#Hant", so upper-casing and
            // looking for "HANT" finds Traditional script even when the country is missing.
            String tag = locale.toString().toUpperCase(Locale.ROOT);
            String country = locale.getCountry();
            if (tag.contains("HANT") || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return Locale.TRADITIONAL_CHINESE;
            }
            // Any other Chinese locale, including plain "zh" with no country, becomes Simplified
            // Chinese.
            return Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }

    private static Locale pick(Locale locale) {
        for (Locale supported : config.locales) {
            if (supported.getLanguage().equals(locale.getLanguage())
                    && (supported.getCountry().isEmpty() || supported.getCountry().equals(locale.getCountry()))) {
                return supported;
            }
        }
        // No language matched, for example fr_FR, so the first configured locale is used.
        return config.locales[0];
    }

    private static Resources resourcesOf(Object screen) {
        // A fragment that is not attached has no context, so null is returned and apply skips it.
        // Any other object must be a Context, or the cast throws.
        Context context = screen instanceof Fragment ? ((Fragment) screen).getContext() : (Context) screen;
        return context == null ? null : context.getResources();
    }

    private static void apply(Resources resources) {
        if (resources == null || appLocale == null) {
            return;
        }
        Configuration configuration = resources.getConfiguration();
        // Skips updateConfiguration when the locale is already set, so calling resume repeatedly
        // costs nothing.
        if (!appLocale.equals(configuration.locale)) {
            configuration.setLocale(appLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
