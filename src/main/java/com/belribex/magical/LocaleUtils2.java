/*
 * Maps a Chinese default locale to the simplified or traditional Chinese constant, checking first
 * for a Hans or Hant script in its string form and then for the country; other locales are
 * returned unchanged.
 */
package com.belribex.magical;

import java.util.Locale;

public final class LocaleUtils2 {

    public static Locale getNormalizedLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            if (locale.toString().toUpperCase().contains("HANS")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (locale.toString().toUpperCase().contains("HANT")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if ("HK".equalsIgnoreCase(locale.getCountry()) || "MO".equalsIgnoreCase(locale.getCountry())) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if ("SG".equalsIgnoreCase(locale.getCountry())) {
                locale = Locale.SIMPLIFIED_CHINESE;
            }
        }
        return locale;
    }
}
