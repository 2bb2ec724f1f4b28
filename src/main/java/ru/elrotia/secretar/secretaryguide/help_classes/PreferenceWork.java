package ru.elrotia.secretar.secretaryguide.help_classes;

import android.content.Context;
import android.content.SharedPreferences;

import ru.elrotia.secretar.secretaryguide.MyApp;

/**
 * All methods use the private "appsettings" file and write with commit, which blocks until the
 * value is stored.
 */
public class PreferenceWork
{
    /** Контекст приложения. */
    private Context _context = MyApp.getContext();

    /** Возвращает параметр приложения как строку, параметр в файле настроек приложения. Получить по символьному обозначению. */
    public String getStringParamValue(final String code)
    {
        SharedPreferences sp=_context.getSharedPreferences("appsettings",Context.MODE_PRIVATE);

        // A missing key gives null. The "" default is not reached for a key that exists.
        if (!sp.contains(code))
        {
            return null;
        }
        else
        {
            String temp = sp.getString(code, "");
            return temp;
        }
    }

    /** Возвращает параметр приложения как строку, параметр в файле настроек приложения. Получить по символьному обозначению. Если параметра нет, то создает и возвращает defaultValue */
    public String getStringParamValue(final String code, final String defaultValue)
    {
        SharedPreferences sp=_context.getSharedPreferences("appsettings",Context.MODE_PRIVATE);

        // A missing key is stored with defaultValue, so later calls to the one-argument getter
        // return it instead of null.
        if (!sp.contains(code))
        {
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(code, defaultValue);
            ed.commit();
            return defaultValue;
        }
        else
        {
            String temp = sp.getString(code, defaultValue);
            return temp;
        }
    }

    /** Устанавливает значение параметра строки в файле настроек приложения. */
    public void setStringParamValue(final String code, final String value)
    {
        SharedPreferences sp=_context.getSharedPreferences("appsettings",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(code, value);
        ed.commit();
    }

    /**
     * Removing a key that is not there changes nothing.
     */
    public void deleteParam(final String code)
    {
        SharedPreferences sp=_context.getSharedPreferences("appsettings",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove(code);
        ed.commit();
    }
}
