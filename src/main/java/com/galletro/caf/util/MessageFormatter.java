package com.galletro.caf.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Formats a message of a resource bundle.
 */
public class MessageFormatter {

    /** The message under key in the bundle (default locale when locale is null), filled with params. */
    public static String formatMessage(Locale locale, String key, Object[] params, String bundleName) {
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale);
        // A missing bundle or key throws MissingResourceException. Quotes and braces in the
        // pattern follow MessageFormat rules.
        return MessageFormat.format(bundle.getString(key), params);
    }
}
