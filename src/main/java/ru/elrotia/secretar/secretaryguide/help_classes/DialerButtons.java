/*
 * Models the keys of the on-screen dialer: each constant carries the symbol it types, and
 * getLettersT9For maps a key to the letters it stands for in T9 search. The letter lists depend on
 * the default language read at call time, so the Russian list can differ between calls.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import java.util.ArrayList;

public enum DialerButtons {
    ONE("1"), TWO("2"), THREE("3"),
    FOUR("4"), FIVE("5"), SIX("6"),
    SEVEN("7"), EIGHT("8"), NINE("9"),
    ZERO("0"), ASTERISK("*"), HASH("#"),
    PLUS("+"),
    /**
     * CALL and BACKSPACE type nothing, so getMainSymbol returns an empty string for them rather
     * than null.
     */
    CALL(""), BACKSPACE("");

    private String mainSymbol;

    public String getMainSymbol() {
        return mainSymbol;
    }

    DialerButtons(String mainSymbol) {
        this.mainSymbol = mainSymbol;
    }
    /**
     * Возвращает список списков (2 списка) символов для кнопки:
     *      1) русские буквы (заполняется только при установленном русском языке);
     *      2) английские буквы;<br>
     */
    public static ArrayList<ArrayList<String>> getLettersT9For(DialerButtons from) {
        // The result always holds exactly two lists, Russian first and English second, so callers
        // can read index 0 and 1 without checking size; either list may be empty.
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        ArrayList<String> rusLetters = new ArrayList<>();
        ArrayList<String> engLetters = new ArrayList<>();
        // Read once per call. Only RUSSIAN fills the first list; with any other language it stays
        // empty, while English letters are still added.
        LocaleWork.Language curLang = LocaleWork.getCurrentDefaultLanguage();

        switch (from) {
            // ONE has only the Russian Ё and no English letters, so outside Russian both of its
            // lists come back empty.
            case ONE:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("Ё");
                }
                break;
            }
            // Example: TWO gives [[А, Б, В, Г], [A, B, C]] under Russian and [[], [A, B, C]]
            // otherwise.
            case TWO:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("А"); rusLetters.add("Б"); rusLetters.add("В"); rusLetters.add("Г");
                }
                engLetters.add("A"); engLetters.add("B"); engLetters.add("C");
                break;
            }
            case THREE:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("Д"); rusLetters.add("Е"); rusLetters.add("Ж"); rusLetters.add("З");
                }
                engLetters.add("D"); engLetters.add("E"); engLetters.add("F");
                break;
            }
            case FOUR:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("И"); rusLetters.add("Й"); rusLetters.add("К"); rusLetters.add("Л");
                }
                engLetters.add("G"); engLetters.add("H"); engLetters.add("I");
                break;
            }
            case FIVE:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("М"); rusLetters.add("Н"); rusLetters.add("О"); rusLetters.add("П");
                }
                engLetters.add("J"); engLetters.add("K"); engLetters.add("L");
                break;
            }
            case SIX:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("Р"); rusLetters.add("С"); rusLetters.add("Т"); rusLetters.add("У");
                }
                engLetters.add("M"); engLetters.add("N"); engLetters.add("O");
                break;
            }
            // SEVEN and NINE carry four English letters and the other keys three, so TWO to NINE
            // cover all 26 English letters; with Ё on ONE, all 33 Russian letters appear.
            case SEVEN:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("Ф"); rusLetters.add("Х"); rusLetters.add("Ц"); rusLetters.add("Ч");
                }
                engLetters.add("P"); engLetters.add("Q"); engLetters.add("R"); engLetters.add("S");
                break;
            }
            case EIGHT:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("Ш"); rusLetters.add("Щ"); rusLetters.add("Ъ"); rusLetters.add("Ы");
                }
                engLetters.add("T"); engLetters.add("U"); engLetters.add("V");
                break;
            }
            case NINE:{
                if (curLang == LocaleWork.Language.RUSSIAN) {
                    rusLetters.add("Ь"); rusLetters.add("Э"); rusLetters.add("Ю"); rusLetters.add("Я");
                }
                engLetters.add("W"); engLetters.add("X"); engLetters.add("Y"); engLetters.add("Z");
                break;
            }
            // ZERO, ASTERISK, HASH, PLUS, CALL and BACKSPACE land here and get two empty lists.
            default:
                break;
        }
        result.add(rusLetters);
        result.add(engLetters);
        return result;
    }
}
