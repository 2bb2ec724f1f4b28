/*
 * Looks up coordinates for a free-text address with the Android Geocoder, using the Activity
 * stored at construction as context and the default locale. geocodesFromAddress always returns two
 * strings: latitude and longitude of the first match, or an error code (-1 empty address, -2 no
 * geocoder, -3 no match, -4 lookup threw) with an empty second element.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class GoogleMapMy {
    Activity _activity;

    public GoogleMapMy(Activity activity) {
        _activity = activity;
    }

    //Получить координаты по адресу
    public String[] geocodesFromAddress(String address) {
        // Commas become spaces before the blank check, so an address of only commas and spaces
        // counts as empty.
        address = address.replace(",", " ").trim();

        if (address.isEmpty()) {
            return new String[]{"-1", ""};//адрес не задан
        }

        if (!Geocoder.isPresent()) {
            return new String[]{"-2", ""};//сервис недоступен
        }

        Geocoder geocoder = new Geocoder(_activity, Locale.getDefault());
        try {
            List<Address> answer = geocoder.getFromLocationName(address, 1);  // первый найденный адрес

            if (answer != null && !answer.isEmpty()) {
                return new String[]{Double.toString(answer.get(0).getLatitude()),
                        Double.toString(answer.get(0).getLongitude())};
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "geocodesFromAddress", "1", ex.getMessage(), ex);
            return new String[]{"-4", ""};//ошибка поиска по адресу, какая-то ошибка
        }

        return new String[]{"-3", ""};//по адресу ничего не найдено
    }
}
