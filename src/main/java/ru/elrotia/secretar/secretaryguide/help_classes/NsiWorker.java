/*
 * Supplies a fixed reference list of country and territory names in Russian and English, and
 * returns just the names for the current language. getCountries asks getListOfCountries for the
 * full table of name pairs, then asks LocaleWork for the default language and copies column 0
 * (Russian) or column 1 (English) of each pair into a new array. No state is kept between calls:
 * every call rebuilds the table and the array, so calls may come in any order. Each name keeps its
 * table position in both languages, so an index taken from one language's array points to the same
 * country in the other.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and keeps nothing between calls, so any instance gives the same results as any
 * other, and a new one can be created wherever it is needed.
 */
public class NsiWorker {

    /**
     * Returns one name per table entry, in table order, for the language LocaleWork reports at the
     * moment of the call. Because the language is read on every call, a later call after the
     * default language changes returns the other column without any reset. With the 253 entries
     * below, the result always has length 253 in either language.
     */
    public String[] getCountries(){
        // The table is built anew on every call rather than cached, so each call creates 253 small
        // arrays plus the list; callers that need the names often may want to hold on to the
        // returned array.
        List<String[]> listOfCountries = getListOfCountries();
        // The array is sized from the list, so the loop below fills every slot exactly once and no
        // slot is left null.
        String[] arrayCountries = new String[listOfCountries.size()];
        // Only the RUSSIAN value picks column 0; every other value LocaleWork may return falls
        // through to column 1, so English is the fallback for any language that has no column of
        // its own. The comparison is by identity, which holds for the constants
        // LocaleWork.Language exposes.
        int language = (LocaleWork.getCurrentDefaultLanguage() == LocaleWork.Language.RUSSIAN) ? 0 : 1;
        // The enhanced for loop below gives no index, so this counter tracks the position to
        // write; it rises in step with the list iteration and ends equal to the list size.
        int i = 0;
        for (String[] listItem : listOfCountries) {
            // Relies on every pair holding at least two elements; a pair with only a Russian name
            // would throw ArrayIndexOutOfBoundsException here when English is chosen. Example: for
            // the first pair, index 0 gives "Абхазия" and index 1 gives "Abkhazia", which lands in
            // arrayCountries[0].
            arrayCountries[i] = listItem[language];
            i++;
        }
        // The caller gets its own fresh array, so changing its elements does not affect later
        // calls, which rebuild everything from the table.
        return arrayCountries;
    }

    /**
     *получение списка стран
     *
     * @return – массив пар: <Наименование страны (рус; англ)>
     */
    private List<String[]> getListOfCountries() {
        // An ArrayList keeps insertion order, and that order becomes the order of the names
        // getCountries returns. Entries follow the Russian alphabet, so the English column is not
        // alphabetical (for example "Vanuatu" is followed by "Hungary").
        List<String[]> countries = new ArrayList<>();
        // This first pair ends up at index 0 of the array from getCountries, in both languages.
        countries.add(new String[]{"Абхазия", "Abkhazia"});
        countries.add(new String[]{"Австралия", "Australia"});
        countries.add(new String[]{"Австрия", "Austria"});
        countries.add(new String[]{"Азербайджан", "Azerbaijan"});
        countries.add(new String[]{"Албания", "Albania"});
        countries.add(new String[]{"Алжир", "Algeria"});
        countries.add(new String[]{"Американское Самоа", "American Samoa"});
        countries.add(new String[]{"Ангилья", "Anguilla"});
        countries.add(new String[]{"Ангола", "Angola"});
        countries.add(new String[]{"Андорра", "Andorra"});
        countries.add(new String[]{"Антарктида", "Antarctica"});
        countries.add(new String[]{"Антигуа и Барбуда", "Antigua and Barbuda"});
        countries.add(new String[]{"Аргентина", "Argentina"});
        countries.add(new String[]{"Армения", "Armenia"});
        countries.add(new String[]{"Аруба", "Aruba"});
        countries.add(new String[]{"Афганистан", "Afghanistan"});
        countries.add(new String[]{"Багамы", "Bahamas"});
        countries.add(new String[]{"Бангладеш", "Bangladesh"});
        countries.add(new String[]{"Барбадос", "Barbados"});
        countries.add(new String[]{"Бахрейн", "Bahrain"});
        countries.add(new String[]{"Беларусь", "Belarus"});
        countries.add(new String[]{"Белиз", "Belize"});
        countries.add(new String[]{"Бельгия", "Belgium"});
        countries.add(new String[]{"Бенин", "Benin"});
        countries.add(new String[]{"Бермуды", "Bermuda"});
        countries.add(new String[]{"Болгария", "Bulgaria"});
        // Some names contain commas as part of one name, such as "Bolivia, plurinational state
        // of", so each array element is a single name even when it looks like a name plus a
        // qualifier.
        countries.add(new String[]{"Боливия, Многонациональное Государство", "Bolivia, plurinational state of"});
        countries.add(new String[]{"Бонайре, Саба и Синт-Эстатиус", "Bonaire, Sint Eustatius and Saba"});
        countries.add(new String[]{"Босния и Герцеговина", "Bosnia and Herzegovina"});
        countries.add(new String[]{"Ботсвана", "Botswana"});
        countries.add(new String[]{"Бразилия", "Brazil"});
        countries.add(new String[]{"Британская территория в Индийском океане", "British Indian Ocean Territory"});
        countries.add(new String[]{"Бруней-Даруссалам", "Brunei Darussalam"});
        countries.add(new String[]{"Буркина-Фасо", "Burkina Faso"});
        countries.add(new String[]{"Бурунди", "Burundi"});
        countries.add(new String[]{"Бутан", "Bhutan"});
        countries.add(new String[]{"Вануату", "Vanuatu"});
        countries.add(new String[]{"Венгрия", "Hungary"});
        countries.add(new String[]{"Венесуэла Боливарианская Республика", "Venezuela"});
        // These two neighbouring entries differ only after the comma, so a match on the text
        // before the first comma would not tell them apart.
        countries.add(new String[]{"Виргинские острова, Британские", "Virgin Islands, British"});
        countries.add(new String[]{"Виргинские острова, США", "Virgin Islands, U.S."});
        countries.add(new String[]{"Вьетнам", "Vietnam"});
        countries.add(new String[]{"Габон", "Gabon"});
        countries.add(new String[]{"Гаити", "Haiti"});
        countries.add(new String[]{"Гайана", "Guyana"});
        countries.add(new String[]{"Гамбия", "Gambia"});
        countries.add(new String[]{"Гана", "Ghana"});
        countries.add(new String[]{"Гваделупа", "Guadeloupe"});
        countries.add(new String[]{"Гватемала", "Guatemala"});
        countries.add(new String[]{"Гвинея", "Guinea"});
        countries.add(new String[]{"Гвинея-Бисау", "Guinea-Bissau"});
        countries.add(new String[]{"Германия", "Germany"});
        countries.add(new String[]{"Гернси", "Guernsey"});
        countries.add(new String[]{"Гибралтар", "Gibraltar"});
        countries.add(new String[]{"Гондурас", "Honduras"});
        countries.add(new String[]{"Гонконг", "Hong Kong"});
        countries.add(new String[]{"Гренада", "Grenada"});
        countries.add(new String[]{"Гренландия", "Greenland"});
        countries.add(new String[]{"Греция", "Greece"});
        countries.add(new String[]{"Грузия", "Georgia"});
        countries.add(new String[]{"Гуам", "Guam"});
        countries.add(new String[]{"Дания", "Denmark"});
        countries.add(new String[]{"Джерси", "Jersey"});
        countries.add(new String[]{"Джибути", "Djibouti"});
        countries.add(new String[]{"Доминика", "Dominica"});
        countries.add(new String[]{"Доминиканская Республика", "Dominican Republic"});
        countries.add(new String[]{"Донецкая Народная Республика", "Donetskaya People's Republic"});
        countries.add(new String[]{"Египет", "Egypt"});
        countries.add(new String[]{"Замбия", "Zambia"});
        countries.add(new String[]{"Западная Сахара", "Western Sahara"});
        countries.add(new String[]{"Зимбабве", "Zimbabwe"});
        countries.add(new String[]{"Израиль", "Israel"});
        countries.add(new String[]{"Индия", "India"});
        countries.add(new String[]{"Индонезия", "Indonesia"});
        countries.add(new String[]{"Иордания", "Jordan"});
        countries.add(new String[]{"Ирак", "Iraq"});
        countries.add(new String[]{"Иран, Исламская Республика", "Iran, Islamic Republic of"});
        countries.add(new String[]{"Ирландия", "Ireland"});
        countries.add(new String[]{"Исландия", "Iceland"});
        countries.add(new String[]{"Испания", "Spain"});
        countries.add(new String[]{"Италия", "Italy"});
        countries.add(new String[]{"Йемен", "Yemen"});
        countries.add(new String[]{"Кабо-Верде", "Cape Verde"});
        countries.add(new String[]{"Казахстан", "Kazakhstan"});
        countries.add(new String[]{"Камбоджа", "Cambodia"});
        countries.add(new String[]{"Камерун", "Cameroon"});
        countries.add(new String[]{"Канада", "Canada"});
        countries.add(new String[]{"Катар", "Qatar"});
        countries.add(new String[]{"Кения", "Kenya"});
        countries.add(new String[]{"Кипр", "Cyprus"});
        countries.add(new String[]{"Киргизия", "Kyrgyzstan"});
        countries.add(new String[]{"Кирибати", "Kiribati"});
        countries.add(new String[]{"Китай", "China"});
        countries.add(new String[]{"Кокосовые (Килинг) острова", "Cocos (Keeling) Islands"});
        countries.add(new String[]{"Колумбия", "Colombia"});
        countries.add(new String[]{"Коморы", "Comoros"});
        countries.add(new String[]{"Конго", "Congo"});
        countries.add(new String[]{"Конго, Демократическая Республика", "Congo, Democratic Republic of the"});
        countries.add(new String[]{"Корея, Народно-Демократическая Республика", "Korea, Democratic People's republic of"});
        countries.add(new String[]{"Корея, Республика", "Korea, Republic of"});
        countries.add(new String[]{"Коста-Рика", "Costa Rica"});
        countries.add(new String[]{"Кот д'Ивуар", "Cote d'Ivoire"});
        countries.add(new String[]{"Куба", "Cuba"});
        countries.add(new String[]{"Кувейт", "Kuwait"});
        // The English column is not limited to ASCII ("Curaçao" here, and likewise "Saint
        // Barthélemy" and "Åland Islands" below), so anything that stores or compares these names
        // must handle Unicode, as it already must for the Cyrillic column.
        countries.add(new String[]{"Кюрасао", "Curaçao"});
        // The two columns are not always literal translations of each other; here a short Russian
        // name stands next to a long English form. Pairs are tied together by position in this
        // list, not by their text.
        countries.add(new String[]{"Лаос", "Lao People's Democratic Republic"});
        countries.add(new String[]{"Латвия", "Latvia"});
        countries.add(new String[]{"Лесото", "Lesotho"});
        countries.add(new String[]{"Ливан", "Lebanon"});
        countries.add(new String[]{"Ливийская Арабская Джамахирия", "Libyan Arab Jamahiriya"});
        countries.add(new String[]{"Либерия", "Liberia"});
        countries.add(new String[]{"Лихтенштейн", "Liechtenstein"});
        countries.add(new String[]{"Литва", "Lithuania"});
        countries.add(new String[]{"Луганская Народная Республика", "Luganskaya People's Republic"});
        countries.add(new String[]{"Люксембург", "Luxembourg"});
        countries.add(new String[]{"Маврикий", "Mauritius"});
        countries.add(new String[]{"Мавритания", "Mauritania"});
        countries.add(new String[]{"Мадагаскар", "Madagascar"});
        countries.add(new String[]{"Майотта", "Mayotte"});
        countries.add(new String[]{"Макао", "Macao"});
        countries.add(new String[]{"Малави", "Malawi"});
        countries.add(new String[]{"Малайзия", "Malaysia"});
        countries.add(new String[]{"Мали", "Mali"});
        countries.add(new String[]{"Малые Тихоокеанские отдаленные острова Соединенных Штатов", "United States Minor Outlying Islands"});
        countries.add(new String[]{"Мальдивы", "Maldives"});
        countries.add(new String[]{"Мальта", "Malta"});
        countries.add(new String[]{"Марокко", "Morocco"});
        countries.add(new String[]{"Мартиника", "Martinique"});
        countries.add(new String[]{"Маршалловы острова", "Marshall Islands"});
        countries.add(new String[]{"Мексика", "Mexico"});
        countries.add(new String[]{"Микронезия, Федеративные Штаты", "Micronesia, Federated States of"});
        countries.add(new String[]{"Мозамбик", "Mozambique"});
        countries.add(new String[]{"Молдова, Республика", "Moldova"});
        countries.add(new String[]{"Монако", "Monaco"});
        countries.add(new String[]{"Монголия", "Mongolia"});
        countries.add(new String[]{"Монтсеррат", "Montserrat"});
        // Another pair where the Russian and English names differ in form, which again means a
        // name in one language can only be turned into the other by going through its position in
        // this list.
        countries.add(new String[]{"Мьянма", "Burma"});
        countries.add(new String[]{"Намибия", "Namibia"});
        countries.add(new String[]{"Науру", "Nauru"});
        countries.add(new String[]{"Непал", "Nepal"});
        countries.add(new String[]{"Нигер", "Niger"});
        countries.add(new String[]{"Нигерия", "Nigeria"});
        countries.add(new String[]{"Нидерланды", "Netherlands"});
        countries.add(new String[]{"Никарагуа", "Nicaragua"});
        countries.add(new String[]{"Ниуэ", "Niue"});
        countries.add(new String[]{"Новая Зеландия", "New Zealand"});
        countries.add(new String[]{"Новая Каледония", "New Caledonia"});
        countries.add(new String[]{"Норвегия", "Norway"});
        countries.add(new String[]{"Объединенные Арабские Эмираты", "United Arab Emirates"});
        countries.add(new String[]{"Оман", "Oman"});
        countries.add(new String[]{"Остров Буве", "Bouvet Island"});
        countries.add(new String[]{"Остров Мэн", "Isle of Man"});
        countries.add(new String[]{"Остров Норфолк", "Norfolk Island"});
        countries.add(new String[]{"Остров Рождества", "Christmas Island"});
        countries.add(new String[]{"Остров Херд и острова Макдональд", "Heard Island and McDonald Islands"});
        countries.add(new String[]{"Острова Кайман", "Cayman Islands"});
        countries.add(new String[]{"Острова Кука", "Cook Islands"});
        countries.add(new String[]{"Острова Теркс и Кайкос", "Turks and Caicos Islands"});
        countries.add(new String[]{"Пакистан", "Pakistan"});
        countries.add(new String[]{"Палау", "Palau"});
        countries.add(new String[]{"Палестинская территория, оккупированная", "Palestinian Territory, Occupied"});
        countries.add(new String[]{"Панама", "Panama"});
        // Parentheses are part of the stored name in both columns, so they show up as-is in
        // whatever list the caller builds from these strings.
        countries.add(new String[]{"Папский Престол (Государство — город Ватикан)", "Holy See (Vatican City State)"});
        countries.add(new String[]{"Папуа-Новая Гвинея", "Papua New Guinea"});
        countries.add(new String[]{"Парагвай", "Paraguay"});
        countries.add(new String[]{"Перу", "Peru"});
        countries.add(new String[]{"Питкерн", "Pitcairn"});
        countries.add(new String[]{"Польша", "Poland"});
        countries.add(new String[]{"Португалия", "Portugal"});
        countries.add(new String[]{"Пуэрто-Рико", "Puerto Rico"});
        countries.add(new String[]{"Республика Македония", "Macedonia, The Former Yugoslav Republic Of"});
        countries.add(new String[]{"Реюньон", "Reunion"});
        // Entries sit in Russian alphabetical order, so this pair's position is fixed by its
        // Russian name; adding a country anywhere before it moves this and every later country up
        // by one index.
        countries.add(new String[]{"Россия", "Russian Federation"});
        countries.add(new String[]{"Руанда", "Rwanda"});
        countries.add(new String[]{"Румыния", "Romania"});
        countries.add(new String[]{"Самоа", "Samoa"});
        countries.add(new String[]{"Сан-Марино", "San Marino"});
        countries.add(new String[]{"Сан-Томе и Принсипи", "Sao Tome and Principe"});
        countries.add(new String[]{"Саудовская Аравия", "Saudi Arabia"});
        countries.add(new String[]{"Святая Елена, Остров вознесения, Тристан-да-Кунья", "Saint Helena, Ascension And Tristan Da Cunha"});
        countries.add(new String[]{"Северные Марианские острова", "Northern Mariana Islands"});
        countries.add(new String[]{"Сен-Бартельми", "Saint Barthélemy"});
        countries.add(new String[]{"Сен-Мартен", "Saint Martin (French Part)"});
        countries.add(new String[]{"Сенегал", "Senegal"});
        countries.add(new String[]{"Сент-Винсент и Гренадины", "Saint Vincent and the Grenadines"});
        countries.add(new String[]{"Сент-Китс и Невис", "Saint Kitts and Nevis"});
        countries.add(new String[]{"Сент-Люсия", "Saint Lucia"});
        countries.add(new String[]{"Сент-Пьер и Микелон", "Saint Pierre and Miquelon"});
        countries.add(new String[]{"Сербия", "Serbia"});
        countries.add(new String[]{"Сейшелы", "Seychelles"});
        countries.add(new String[]{"Сингапур", "Singapore"});
        countries.add(new String[]{"Синт-Мартен", "Sint Maarten"});
        countries.add(new String[]{"Сирийская Арабская Республика", "Syrian Arab Republic"});
        countries.add(new String[]{"Словакия", "Slovakia"});
        countries.add(new String[]{"Словения", "Slovenia"});
        countries.add(new String[]{"Соединенное Королевство", "United Kingdom"});
        // Entries that begin with the same Russian word are ordered by the following words, which
        // keeps the whole table in one Russian alphabetical sequence.
        countries.add(new String[]{"Соединенные Штаты", "United States"});
        countries.add(new String[]{"Соломоновы острова", "Solomon Islands"});
        countries.add(new String[]{"Сомали", "Somalia"});
        countries.add(new String[]{"Судан", "Sudan"});
        countries.add(new String[]{"Суринам", "Suriname"});
        countries.add(new String[]{"Сьерра-Леоне", "Sierra Leone"});
        countries.add(new String[]{"Таджикистан", "Tajikistan"});
        countries.add(new String[]{"Таиланд", "Thailand"});
        countries.add(new String[]{"Тайвань (Китай)", "Taiwan, Province of China"});
        countries.add(new String[]{"Танзания, Объединенная Республика", "Tanzania, United Republic Of"});
        countries.add(new String[]{"Тимор-Лесте", "Timor-Leste"});
        countries.add(new String[]{"Того", "Togo"});
        countries.add(new String[]{"Токелау", "Tokelau"});
        countries.add(new String[]{"Тонга", "Tonga"});
        countries.add(new String[]{"Тринидад и Тобаго", "Trinidad and Tobago"});
        countries.add(new String[]{"Тувалу", "Tuvalu"});
        countries.add(new String[]{"Тунис", "Tunisia"});
        countries.add(new String[]{"Туркмения", "Turkmenistan"});
        countries.add(new String[]{"Турция", "Turkey"});
        countries.add(new String[]{"Уганда", "Uganda"});
        countries.add(new String[]{"Узбекистан", "Uzbekistan"});
        countries.add(new String[]{"Украина", "Ukraine"});
        countries.add(new String[]{"Уоллис и Футуна", "Wallis and Futuna"});
        countries.add(new String[]{"Уругвай", "Uruguay"});
        countries.add(new String[]{"Фарерские острова", "Faroe Islands"});
        countries.add(new String[]{"Фиджи", "Fiji"});
        countries.add(new String[]{"Филиппины", "Philippines"});
        countries.add(new String[]{"Финляндия", "Finland"});
        countries.add(new String[]{"Фолклендские острова (Мальвинские)", "Falkland Islands (Malvinas)"});
        countries.add(new String[]{"Франция", "France"});
        countries.add(new String[]{"Французская Гвиана", "French Guiana"});
        countries.add(new String[]{"Французская Полинезия", "French Polynesia"});
        countries.add(new String[]{"Французские Южные территории", "French Southern Territories"});
        countries.add(new String[]{"Хорватия", "Croatia"});
        countries.add(new String[]{"Центрально-Африканская Республика", "Central African Republic"});
        countries.add(new String[]{"Чад", "Chad"});
        countries.add(new String[]{"Черногория", "Montenegro"});
        countries.add(new String[]{"Чешская Республика", "Czech Republic"});
        countries.add(new String[]{"Чили", "Chile"});
        countries.add(new String[]{"Швейцария", "Switzerland"});
        countries.add(new String[]{"Швеция", "Sweden"});
        countries.add(new String[]{"Шпицберген и Ян Маен", "Svalbard and Jan Mayen"});
        countries.add(new String[]{"Шри-Ланка", "Sri Lanka"});
        countries.add(new String[]{"Эквадор", "Ecuador"});
        countries.add(new String[]{"Экваториальная Гвинея", "Equatorial Guinea"});
        // In the Russian column, names starting with "Э" come after "Ч" and "Ш" and before "Ю" and
        // "Я", matching the Cyrillic alphabet, while the English names in this stretch start with
        // E, Å and S.
        countries.add(new String[]{"Эландские острова", "Åland Islands"});
        countries.add(new String[]{"Эль-Сальвадор", "El Salvador"});
        countries.add(new String[]{"Эритрея", "Eritrea"});
        countries.add(new String[]{"Эсватини", "Eswatini"});
        countries.add(new String[]{"Эстония", "Estonia"});
        countries.add(new String[]{"Эфиопия", "Ethiopia"});
        countries.add(new String[]{"Южная Африка", "South Africa"});
        countries.add(new String[]{"Южная Джорджия и Южные Сандвичевы острова", "South Georgia and the South Sandwich Islands"});
        countries.add(new String[]{"Южная Осетия", "South Ossetia"});
        countries.add(new String[]{"Южный Судан", "South Sudan"});
        countries.add(new String[]{"Ямайка", "Jamaica"});
        // Last of the 253 pairs; its name lands at index 252 of the array from getCountries.
        countries.add(new String[]{"Япония", "Japan"});
        // A new list is returned on each call, so getCountries or any other caller may change it
        // without affecting later calls. A new country must be added in its Russian alphabetical
        // place to keep the ordering; that shifts the index of every later country in both
        // languages, so stored indexes would need updating, while stored names in either column
        // would not.
        return countries;
    }

}
