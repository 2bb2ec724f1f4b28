/*
 * Reads the device's primary locale: the first LocaleList entry on API 24 (N) and later,
 * Locale.getDefault before that. It either returns that locale or reduces it to a coarse Language
 * value.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleWork
{
    public enum Language { RUSSIAN, ENGLISH, ANOTHER }

    /** Returns a users current locale Language - Russian, English, etc. */
    public static Language getCurrentDefaultLanguage()
    {
        Language lang = Language.ANOTHER;

        String code;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList ll = LocaleList.getDefault();
            Locale l = ll.get(0);
            code = l.getLanguage();
        }
        else
        {
            code = Locale.getDefault().getLanguage();
        }

        // A substring test on the language code, tried for "en" before "ru": "en" gives ENGLISH,
        // "ru" gives RUSSIAN, and "de" gives ANOTHER.
        if (code.toLowerCase(Locale.ROOT).contains("en"))
        {
            lang = Language.ENGLISH;
        }
        else if (code.toLowerCase(Locale.ROOT).contains("ru"))
        {
            lang = Language.RUSSIAN;
        }

        return lang;
    }

    public static Locale getGadgetLocale()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList ll = LocaleList.getDefault();
            Locale l = ll.get(0);
            return l;
        }

        return Locale.getDefault();
    }
}
