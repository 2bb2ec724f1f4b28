/*
 * Holds one postal address as seven trimmed text parts plus a type label, filled by parsing a
 * caret-separated string and rendered back in several forms. Both constructors go through
 * parseFormatString, which accepts the seven-part form, a five-part form with street, house and
 * apartment packed by commas into the last part, and any other part count. Most readers call
 * trimAddressParams first, so they change the fields in place. equals and hashCode use only the
 * seven parts. Static helpers normalize a raw string to exactly seven caret-separated parts and
 * drop duplicate addresses from a list.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

public class PostalAddress implements Serializable {

    public String postalCode = "";
    public String country = "";
    public String state = "";
    public String city = "";
    public String street = "";
    public String house = "";
    public String apartment = "";

//    Тип адреса - домашний, рабочий и т.д.
    public String type = "";

    /**
     * Lists the seven parts in their caret-string order. The parser and
     * getAppFormatPostAddressString use these positions as fixed indexes rather than going through
     * this enum.
     */
    public enum Fields {postalCode, country, state, city, street, house, apartment};  //порядок полей в массиве

    /**
     * A null string is logged as a warning and leaves every part empty.
     */
    public PostalAddress(String addressString) {
        parseFormatString(addressString);
    }

    /**
     * The type label is kept trimmed, and the typedata text is parsed into the seven parts.
     */
    public PostalAddress(TypeStruct typeStruct) {
        type = typeStruct.type.trim();
        parseFormatString(typeStruct.typedata.trim());
    }

    /**
     * Always emits seven parts joined by six carets, empties included, so the result parses back
     * through the seven-part branch. An empty address gives "^^^^^^"; postal code 101000 with city
     * Moscow gives "101000^^^Moscow^^^".
     */
    public String getAppFormatPostAddressString() {
        String formatString = "";

        trimAddressParams();
//        Формат адреса в PostAddressListType в приложении
        formatString += postalCode + "^" +
                country + "^" +
                state + "^" +
                city + "^" +
                street + "^" +
                house + "^" +
                apartment;
        return formatString;
    }

    /**
     * Joins the non-empty parts with spacer, putting no spacer before postalCode. An empty address
     * returns an empty string.
     */
    public String getPostAddressString(String spacer) {
        String formatString = "";

        if (isPostalAddressEmpty()) {
//            Without address
            return formatString;
        }

        trimAddressParams();

//        Формат адреса в стандартном виде
        if (!postalCode.equals("")) {
            formatString += postalCode;
        }
        if (!country.equals("")) {
            formatString += spacer + country;
        }
        if (!state.equals("")) {
            formatString += spacer + state;
        }
        if (!city.equals("")) {
            formatString += spacer + city;
        }
        if (!street.equals("")) {
            formatString += spacer + street;
        }
        if (!house.equals("")) {
            formatString += spacer + house;
        }
        if (!apartment.equals("")) {
            formatString += spacer + apartment;
        }
        // Without a postal code the first part still got a spacer in front, which is removed here:
        // spacer ", " with city Moscow and street Lenina gives ", Moscow, Lenina" and then
        // "Moscow, Lenina".
        if (formatString.startsWith(spacer)) {
            formatString = formatString.replaceFirst(spacer, "");
        }
        return formatString;
    }

//    Проверяет существует ли хоть что-то в одном из полей?
    public boolean isPostalAddressEmpty() {
        trimAddressParams();

        if (!postalCode.equals("")) {
            return false;
        }
        if (!country.equals("")) {
            return false;
        }
        if (!state.equals("")) {
            return false;
        }
        if (!city.equals("")) {
            return false;
        }
        if (!street.equals("")) {
            return false;
        }
        if (!house.equals("")) {
            return false;
        }
        if (!apartment.equals("")) {
            return false;
        }
        return true;
    }

//    Возвращает адрес в формате Android без поддержки ^ в строке
    public String getStreet_AndroidFormat() {
        trimAddressParams();

        String androidFormat = street;
        androidFormat += androidFormat.equals("") ? "" : ",";
        androidFormat += house;
        androidFormat += androidFormat.equals("") ? "" : ",";
        androidFormat += apartment;
        return androidFormat;
    }

    /**
     * Empties the passed list by repeatedly taking its first element, so the argument must be
     * mutable and ends with no elements. Returns the first occurrence of each address in input
     * order. Two addresses count as the same when their app-format strings match and their types
     * match ignoring case, unlike equals, which ignores type.
     */
    public static ArrayList<PostalAddress> deleteRepeatElements(List<PostalAddress> postAddressList) {
        ArrayList<PostalAddress> cleanAddressList = new ArrayList<>();

        // The do-while reads element 0 before testing the size, so an empty list has to return
        // here.
        if (postAddressList.size() == 0) return cleanAddressList;

        do {
            boolean isExist = false;
            for (int i = 0; i < cleanAddressList.size(); i++) {
                if (cleanAddressList.get(i).getAppFormatPostAddressString().equals(postAddressList
                        .get(0).getAppFormatPostAddressString())
                        &&  cleanAddressList.get(i).type.toLowerCase(Locale.ROOT).equals(postAddressList
                        .get(0).type.toLowerCase(Locale.ROOT))) {
//                    element exists in clean list
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                cleanAddressList.add(postAddressList.get(0));
            }

            postAddressList.remove(0);
        }
        while (postAddressList.size() > 0);

        return cleanAddressList;
    }

    /**
     * Normalizes a raw string to exactly seven caret-separated parts without trimming them:
     * "101000^Russia^Moscow" becomes "101000^Russia^Moscow^^^^". Parts past the seventh are
     * dropped, and blank input returns an empty string.
     */
    public static String parseAddrStringToAppAddrString(String addressStr) {
        addressStr = addressStr.trim();
        String resultStr = addressStr;
        if (!addressStr.equals("")) {
            String[] fields = null;

            if (!addressStr.contains("^")) {
//                Строка без разделителей попадает в поле country
                resultStr = "^" + addressStr + "^^^^^";
            } else {
                // The -1 limit keeps trailing empty parts, so "a^b^^" counts four parts instead of
                // two.
                fields = addressStr.split("\\^", -1);
                StringBuilder finalString = new StringBuilder();
                for (int i=0; i < 7; i++) {

                    if (i < fields.length) {
                        if (i == 0) {
                            finalString.append(fields[i]);
                        } else {
                            finalString.append("^").append(fields[i]);
                        }
                    } else {
                        finalString.append("^");
                    }
                }
                resultStr = finalString.toString();
            }
        }
        return resultStr;
    }

    /**
     * Splits on carets with -1 so trailing empty parts count toward the length that picks the
     * branch.
     */
    private void parseFormatString(String addressString) {
        if (addressString == null) {
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "parseFormatString", "1",
                    "addressString == null", null);
            return;
        }

        try {
            String[] addressParams = addressString.split("\\^", -1);
            if (addressParams.length == 7) {
//                Стандартный формат через ^
                for (int i = 0; i < addressParams.length; i++) {
                    if (i == 0) {
                        postalCode = addressParams[i].trim();
                    } else if (i == 1) {
                        country = addressParams[i].trim();
                    } else if (i == 2) {
                        state = addressParams[i].trim();
                    } else if (i == 3) {
                        city = addressParams[i].trim();
                    } else if (i == 4) {
                        street = addressParams[i].trim();
                    } else if (i == 5) {
                        house = addressParams[i].trim();
                    } else if (i == 6) {
                        apartment = addressParams[i].trim();
                    }
                }
            } else if (addressParams.length == 5) {
//                    Формат из 5 полей: улица, дом и квартира в последнем поле через запятую
                postalCode = addressParams[0].trim();
                country = addressParams[1].trim();
                state = addressParams[2].trim();
                city = addressParams[3].trim();

                // The last part is split on commas. The first piece becomes street and the second
                // house, and all further pieces are joined with spaces into apartment, so
                // "Lenina,1,5,b" gives street Lenina, house 1, apartment "5 b".
                if (!addressParams[4].contains(",")) {
                    street = addressParams[4].trim();
                    house = "";
                    apartment = "";
                } else {
                    String[] streetParts = addressParams[4].trim().split(",", -1);
                    for (int i=0; i < streetParts.length; i++) {
                        if (i == 0) {
                            street = streetParts[i].trim();
                        } else if (i == 1) {
                            house = streetParts[i].trim();
                        } else {
                            apartment += " " + streetParts[i].trim();
                            apartment = apartment.trim();
                        }
                    }
                }
            } else {
//                    Нестандартный формат или полная строка в apartment
                for (int i = 0; i < addressParams.length; i++) {
                    // With fewer parts, the fields fill from postalCode onward and the rest stay
                    // empty, so text with no caret lands wholly in postalCode. Parts after the
                    // seventh are appended to apartment with single spaces, blanks skipped:
                    // "a^b^c^d^e^f^g^h^^i" gives apartment "g h i".
                    if (i == 0) {
                        postalCode = addressParams[i].trim();
                    } else if (i == 1) {
                        country = addressParams[i].trim();
                    } else if (i == 2) {
                        state = addressParams[i].trim();
                    } else if (i == 3) {
                        city = addressParams[i].trim();
                    } else if (i == 4) {
                        street = addressParams[i].trim();
                    } else if (i == 5) {
                        house = addressParams[i].trim();
                    } else if (i == 6) {
                        apartment = addressParams[i].trim();
                    } else {
                        String tmpStr = addressParams[i].trim();
                        if (!tmpStr.equals("")) {
                            apartment += " " + tmpStr;
                            apartment = apartment.trim();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and parts already assigned keep their values.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "parseFormatString", "3",  e.getMessage(), e);
        }
    }

    /**
     * Trims in place, so every getter that calls it changes the stored parts and can change equals
     * results for values that held surrounding spaces.
     */
    private void trimAddressParams() {
        postalCode = postalCode.trim();
        country = country.trim();
        state = state.trim();
        city = city.trim();
        street = street.trim();
        house = house.trim();
        apartment = apartment.trim();
    }

    /**
     * Compares the seven parts only, so type takes no part; hashCode uses the same seven parts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PostalAddress that = (PostalAddress) o;
        return Objects.equals(postalCode, that.postalCode) && Objects.equals(country, that.country) && Objects.equals(state, that.state) && Objects.equals(city, that.city) && Objects.equals(street, that.street) && Objects.equals(house, that.house) && Objects.equals(apartment, that.apartment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(postalCode, country, state, city, street, house, apartment);
    }
}
