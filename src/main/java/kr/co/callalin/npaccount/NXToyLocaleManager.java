/*
 * Maps the device language to one of four SDK locales, falling back to English, and loads string
 * resources in that locale whatever the app's own configuration is. init must run first; until
 * then getInstance returns null.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The SDK's locale (from the device language) and the SDK's strings in it. */
public class NXToyLocaleManager {
    private static NXToyLocaleManager instance;
    private final Context context;

    private NXToyLocaleManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new NXToyLocaleManager(context.getApplicationContext());
    }

    public static NXToyLocaleManager getInstance() {
        return instance;
    }

    /**
     * Compares only the language part, so zh_CN and zh_TW both give CHINESE, and fr gives ENGLISH.
     */
    public ToyLocale getLocale() {
        String language = Locale.getDefault().getLanguage();
        for (ToyLocale locale : ToyLocale.values()) {
            if (locale.language.equals(language)) {
                return locale;
            }
        }
        return ToyLocale.ENGLISH;
    }

    public String getString(int resId) {
        // Works on a copy so the app's shared configuration is untouched; e.g. with device
        // language fr the string is resolved from the en resources.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(getLocale().language));
        return context.createConfigurationContext(config).getString(resId);
    }

    /** Locales the SDK supports, each with its code number; other languages fall back to English. */
    public enum ToyLocale {
        KOREAN("ko", 1), ENGLISH("en", 2), JAPANESE("ja", 3), CHINESE("zh", 4);

        private final String language;
        private final int code;

        ToyLocale(String language, int code) {
            this.language = language;
            this.code = code;
        }

        public int getLocaleCodeNumber() {
            return code;
        }
    }
}
