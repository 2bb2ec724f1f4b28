/*
 * Stateless static utilities: Gson conversion between JSON and objects with a fixed millisecond
 * date format, a random integer in a range, reading text from the clipboard, and hex hashing of a
 * string. Errors raised inside their try blocks are logged and turned into null or an empty string
 * instead of propagating.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import ru.elrotia.secretar.secretaryguide.struct_classes.HashAlgorithms;

public class Helper {
    //Конвертируем JSON в объект
    public static <T> T convertJSONtoObj(String json, Class<T> clazz, boolean use_DLog) {
        T obj = null;

        try {
            // Both conversions build a Gson with the same date pattern, so dates written by
            // convertObjToJSON read back through convertJSONtoObj; a parse failure leaves the
            // result null.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
            obj = gson.fromJson(json, clazz);
        } catch (Exception ex) {
            if (use_DLog) {
                DLog.l(LogTypes.ERR, Helper.class.getSimpleName(), "convertJSONtoObj", "1", ex.getMessage(), ex);
            } else {
                Log.e("ERR", Helper.class.getSimpleName() + " -> convertJSONtoObj, код 1, текст: " + ex.getMessage(), ex);
            }
        }

        return obj;
    }

    //Конвертируем объект в JSON
    public static String convertObjToJSON(Object obj, boolean use_DLog) {
        String json = null;

        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
            json = gson.toJson(obj);
        } catch (Exception ex) {
            if (use_DLog) {
                DLog.l(LogTypes.ERR, Helper.class.getSimpleName(), "convertObjToJSON", "1", ex.getMessage(), ex);
            } else {
                Log.e("ERR", Helper.class.getSimpleName() + " -> convertObjToJSON, код 1, текст: " + ex.getMessage(), ex);
            }
        }

        return json;
    }

    //Генерация случайного числа в диапазоне от min до max
    public static int rnd(int min, int max) {
        // Both bounds are inclusive: Math.random lies in [0,1), so for rnd(1, 3) the product lies
        // in [0,3), the cast truncates it to 0, 1 or 2, and adding min gives 1 to 3.
        return (int) (Math.random() * ((max - min) + 1)) + min;
    }

    //Получить текст из буфера обмена
    public static String getTextFromClipboard(Activity activity) {
        try {
            ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cb == null) {
                return "";
            }

            if (!cb.hasPrimaryClip()) {
                return "";
            }

            // Only plain-text or HTML clips are read, and only their first item; every other case,
            // including a missing clipboard service or an exception, yields an empty string.
            if (!cb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    && !cb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                return "";
            }

            //текст с обрезкой пробелов
            @SuppressWarnings("ConstantConditions")
            String clipboardInfo = cb.getPrimaryClip().getItemAt(0).getText().toString().trim();

            return clipboardInfo;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, Helper.class.getSimpleName(), "getTextFromClipboard", "1", ex.getMessage(), ex);
        }

        return "";
    }

    //получить хэш по указанному адгоритму подсчета
    public static String getHashFrom(String value, HashAlgorithms algoritm) {
        String hash;

        // Blank input, even only spaces, returns an empty string without hashing, the same value
        // returned for an unhandled algorithm or an error.
        if (value.trim().equals("")) {
            return "";
        }

        try {
            if (algoritm == HashAlgorithms.MD5) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] secretBytes = md5.digest(value.getBytes(StandardCharsets.UTF_8));
                StringBuilder md5Hex = new StringBuilder();

                for (byte secretByte : secretBytes) {
                    // %02x writes each byte as two lowercase hex digits, keeping leading zeros, so
                    // a 16-byte MD5 digest always becomes 32 characters.
                    md5Hex.append(String.format("%02x", secretByte));
                }

                return md5Hex.toString();
            } else if (algoritm == HashAlgorithms.SHA1 ||
                    algoritm == HashAlgorithms.SHA256 ||
                    algoritm == HashAlgorithms.SHA384 ||
                    algoritm == HashAlgorithms.SHA512) {
                // The algorithm name passed to MessageDigest comes from getVal of the enum value.
                MessageDigest md5 = MessageDigest.getInstance(algoritm.getVal());

                // Unlike the MD5 branch, the string is encoded with the platform default charset
                // here.
                byte[] messageDigest = md5.digest(value.getBytes());

                // Signum 1 treats the digest as an unsigned magnitude, so a first byte of 0x80 or
                // more does not make the number negative; a 32-byte SHA-256 digest then ends up as
                // 64 hex characters after padding.
                BigInteger number = new BigInteger(1, messageDigest);
                hash = number.toString(16);

                // BigInteger drops leading zero digits. The loop pads them back up to the full
                // digest length in hex characters.
                while (hash.length() < messageDigest.length * 2) {
                    hash = "0" + hash;
                }

                return hash;
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, Helper.class.getSimpleName(), "getHashFrom", "1", ex.getMessage(), ex);
        }

        return "";
    }
}
