/*
 * Names three messenger apps, each with a short code string, and resolves a code back to its
 * constant.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

public enum Messengers
{
    TELEGRAM("telegram"),
    WHATSAPP("whatsapp"),
    VIBER("viber");

    private String code;
    public String getCode() { return code; }

    Messengers(String code) { this.code = code; }

    public static Messengers getTypeFromCode(String code)
    {
        // Matching is exact and case-sensitive, and an unknown code returns null; code must not be
        // null, because equals is called on it.
        if (code.equals(Messengers.TELEGRAM.getCode())) return Messengers.TELEGRAM;
        if (code.equals(Messengers.WHATSAPP.getCode())) return Messengers.WHATSAPP;
        if (code.equals(Messengers.VIBER.getCode())) return Messengers.VIBER;

        return null;
    }
}
