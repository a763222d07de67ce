/*
 * Builds a language tag from the configuration locale; a locale with no country gives the bare
 * language, such as "en".
 */
package com.zalnotra.tools;

import android.content.Context;

import java.util.Locale;

public class GetSystenLanguageUtil {
    /** The device's language tag, such as "zh-CN". */
    public static String getSysytemLanguage(Context context) {
        Locale l = context.getResources().getConfiguration().locale;
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
    }
}
