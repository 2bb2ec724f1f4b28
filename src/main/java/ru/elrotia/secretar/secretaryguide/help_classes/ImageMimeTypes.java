/*
 * Maps image MIME strings to a fixed set of format constants and back, and maps those constants to
 * ezvcard's ImageType and Android's Bitmap.CompressFormat. getTypeFromMimeType is the entry point
 * for strings, and getVCardImageTypeFromType goes through it, so every string mapping uses the
 * same case-insensitive exact match. Formats with no counterpart in the target library fall back
 * to PNG. getMimeTypeFromType differs: its fallback string is image/jpeg, which is also its answer
 * for JPEG.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.graphics.Bitmap;

import ezvcard.parameter.ImageType;

import java.util.Locale;

public enum ImageMimeTypes
{
    JPEG("jpeg"),
    PNG("png"),
    GIF("gif"),
    BMP("bmp"),
    TIFF("tiff"),
    RAW("raw"),
    HEIC("heic"),
    WEBP("webp"),
    DNG("dng");

    /**
     * Extension without the dot, e.g. "jpeg"; getExtension prefixes the dot to give ".jpeg".
     */
    private final String _ext;

    public String getExtension()
    {
        return "." + this._ext;
    }

    public String getShortExtension()
    {
        return this._ext;
    }

    ImageMimeTypes(final String ext)
    {
        this._ext = ext;
    }

    public static ImageMimeTypes getTypeFromMimeType(final String mime)
    {
        ImageMimeTypes it = null;
        if (mime == null) return null;
        // Null input returns null, but an empty string is treated as PNG, so callers can't tell an
        // empty type from "image/png".
        if (mime.equals(""))
        {
            it = PNG;
        }
        else
        {
            // Each test lowercases with Locale.ROOT, so "Image/PNG" gives PNG on any device
            // locale; only whole strings match, so "image/jpg" or "image/png; q=1" reach the
            // warning below and return null.
            if (mime.toLowerCase(Locale.ROOT).equals("image/jpeg")) { it = JPEG; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/png")) { it = PNG; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/gif")) { it = GIF; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/bmp")) { it = BMP; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/tiff")) { it = TIFF; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/x-raw")) { it = RAW; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/heic")) { it = HEIC; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/webp")) { it = WEBP; }
            else if (mime.toLowerCase(Locale.ROOT).equals("image/dng")) { it = DNG; }
            else
            {
                // An unknown type is only logged as a warning; it stays null and is returned as
                // such.
                DLog.l(LogTypes.WARN, "ImageMimeTypes", "getTypeFromMimeType", "1", "Получен неизвестный mime type: '" + mime + "'", null);
            }
        }
        return it;
    }

    public static String getMimeTypeFromType(final ImageMimeTypes t)
    {
        String mt = "image/jpeg";
        // t must not be null, since a switch on a null enum reference throws NullPointerException;
        // JPEG has no case and keeps the initial image/jpeg.
        switch (t)
        {
            case PNG: mt = "image/png"; break;
            case GIF: mt = "image/gif"; break;
            case BMP: mt = "image/bmp"; break;
            case TIFF: mt = "image/tiff"; break;
            case RAW: mt = "image/x-raw"; break;
            case HEIC: mt = "image/heic"; break;
            case WEBP: mt = "image/webp"; break;
            case DNG: mt = "image/dng"; break;
        }
        return mt;
    }

    public static ezvcard.parameter.ImageType getVCardImageTypeFromType(String mt)
    {
        ezvcard.parameter.ImageType it = ezvcard.parameter.ImageType.PNG;
        // Null, empty and unrecognised strings all give PNG; of the known formats, only JPEG and
        // GIF get their own ezvcard type.
        if (mt == null || mt.equals("")) return it;
        ImageMimeTypes t = getTypeFromMimeType(mt);
        if (t == null) return it;
        switch (t)
        {
            case PNG: case BMP: case TIFF: case RAW: case HEIC: case WEBP: case DNG: it = ezvcard.parameter.ImageType.PNG; break;
            case JPEG: it = ezvcard.parameter.ImageType.JPEG; break;
            case GIF: it = ezvcard.parameter.ImageType.GIF; break;
        }
        return it;
    }

    public static String[] getAllMimeTypes()
    {
        // The same strings getTypeFromMimeType accepts, in enum order; keep both in step when
        // adding a format.
        return new String[] { "image/jpeg", "image/png", "image/gif", "image/bmp", "image/tiff", "image/x-raw", "image/heic", "image/webp", "image/dng" };
    }

    public static Bitmap.CompressFormat getCompressFormatFromType(ImageMimeTypes t)
    {
        // Only JPEG and WEBP get their own compress format; null and every other type give PNG.
        Bitmap.CompressFormat cf = Bitmap.CompressFormat.PNG;
        if (t == null) return cf;

        switch (t)
        {
            case JPEG: cf = Bitmap.CompressFormat.JPEG; break;
            case PNG: cf = Bitmap.CompressFormat.PNG; break;
            case WEBP: cf = Bitmap.CompressFormat.WEBP; break;
            case GIF: case BMP: case TIFF: case RAW: case HEIC: case DNG: cf = Bitmap.CompressFormat.PNG; break;
        }
        return cf;
    }
}
