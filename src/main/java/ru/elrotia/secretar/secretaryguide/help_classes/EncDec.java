package ru.elrotia.secretar.secretaryguide.help_classes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Converts strings to and from a comma-separated list of UTF-8 bytes, and to and from Base64.
 */
public class EncDec {

    // Кодировка строки в строку байтовых элементов через запятую
    public static String Coder(String valueBeforeCoding) {

        String result = "";

        // Если строка null или пустая - возвращаем пустую строку
        if (valueBeforeCoding == null)
            return "";
        if (valueBeforeCoding.equals(""))
            return "";

        try {
            // Arrays.toString gives "[72, 105]", which becomes "72,105". Bytes are signed, so
            // non-ASCII characters give negative numbers, e.g. "é" becomes "-61,-87".
            result = Arrays.toString(valueBeforeCoding.getBytes(StandardCharsets.UTF_8));
            result = result.replace("[", "");
            result = result.replace("]", "");
            result = result.replace(" ", "");
        } catch (Exception exception) {
            DLog.l(LogTypes.ERR, "EncDec", "Coder", "1", exception.getMessage(), exception);
        }

        return result;

    }

    // Декодировка строки байтовых элементов через запятую в строку символов
    public static String Decoder(String valueBeforeDecoding) {

        String result = "";

        // Если строка null или пустая - возвращаем пустую строку
        if (valueBeforeDecoding == null)
            return "";
        if (valueBeforeDecoding.equals(""))
            return "";

        try {
            String[] chars = valueBeforeDecoding.split(",");
            if (chars.length > 0) {
                byte[] decode = new byte[chars.length];
                for (int i = 0; i < chars.length; i++)
                    decode[i] = Byte.parseByte(chars[i]);
                result = new String(decode, StandardCharsets.UTF_8);
            }
        } catch (Exception exception) {
            DLog.l(LogTypes.ERR, "EncDec", "Decoder", "1", exception.getMessage(), exception);
        }

        return result;

    }

    // Кодировка строки в Base64 ("/" заменяется на "_")
    public static String CoderBase64(String valueBeforeCoding) {

        String result = "";

        // Если строка null или пустая - возвращаем пустую строку
        if (valueBeforeCoding == null)
            return "";
        if (valueBeforeCoding.equals(""))
            return "";

        try {
            result = Base64.encodeToString(valueBeforeCoding.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // Standard Base64 output never contains "_", so DecoderBase64 reverses this swap
            // exactly.
            result = result.replace("/", "_");
        } catch (Exception exception) {
            DLog.l(LogTypes.ERR, "EncDec", "CoderBase64", "1", exception.getMessage(), exception);
        }

        return result;

    }

    // Декодировка в строку символов из Base64 ("_" заменяется обратно на "/")
    public static String DecoderBase64(String valueBeforeDecoding) {

        String result = "";

        // Если строка null или пустая - возвращаем пустую строку
        if (valueBeforeDecoding == null)
            return "";
        if (valueBeforeDecoding.equals(""))
            return "";

        try {
            // Malformed Base64 throws; the exception is logged and "" is returned.
            byte[] decoded = Base64.decode(valueBeforeDecoding.replace("_", "/"), android.util.Base64.NO_WRAP);
            result = new String(decoded, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            DLog.l(LogTypes.ERR, "EncDec", "DecoderBase64", "1", exception.getMessage(), exception);
        }

        return result;

    }

}
