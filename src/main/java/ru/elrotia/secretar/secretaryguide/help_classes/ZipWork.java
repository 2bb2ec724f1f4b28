/*
 * Compresses strings into ZIP or GZIP bytes, optionally Base64-encoded, and expands ZIP data back
 * into a string. Each method builds its streams in memory. On any exception it logs through DLog.l
 * or Log.e, depending on logErrors, and returns its initial value: null for the unpack and Base64
 * methods, an empty array for the byte packers. The ZIP packers write one named entry as UTF-8.
 * packToBase64String produces the form the String overload of unpack decodes.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipWork
{
    /** Распаковать содержимое. */
    public String unpack(byte[] data, boolean logErrors)
    {
        String res = null;
        try
        {
            // распаковываем
            byte[] buf = new byte[1024];
            // The contents of all non-directory entries are appended to one buffer in archive
            // order, so a multi-entry archive yields its texts joined with no separator.
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry ze = zis.getNextEntry();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            while (ze != null)
            {
                if (!ze.isDirectory())
                {
                    int rc;
                    while ((rc = zis.read(buf)) > 0)
                    {
                        baos.write(buf, 0, rc);
                    }
                }
                ze = zis.getNextEntry();
            }
            // toString decodes with the platform default charset; input with no entry, e.g. an
            // empty array, gives an empty string, not null.
            res = baos.toString();

            baos.close();

            zis.closeEntry();
            zis.close();
        }
        catch (Exception ex)
        {
            if (logErrors) DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "unpack", "1", ex.getMessage(), ex);
            else Log.e("ERR", this.getClass().getSimpleName() + " -> unpack, код 1, текст: " + ex.getMessage(), ex);
        }
        return res;
    }

    /** Распаковать содержимое. Вход - base64-строка. */
    public String unpack(String data64, boolean logErrors)
    {
        String res = null;
        try
        {
            // NO_WRAP matches packToBase64String; a malformed string makes decode throw
            // IllegalArgumentException, which is caught below, so the method returns null.
            byte[] data1 = Base64.decode(data64, Base64.NO_WRAP);

            // распаковываем
            byte[] buf = new byte[1024];
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data1));
            ZipEntry ze = zis.getNextEntry();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            while (ze != null)
            {
                // Directory entries aren't filtered here, but they hold no data, so read returns
                // -1 at once and adds nothing.
                int rc;
                while ((rc = zis.read(buf)) > 0)
                {
                    baos.write(buf, 0, rc);
                }
                ze = zis.getNextEntry();
            }
            res = baos.toString();

            baos.close();

            zis.closeEntry();
            zis.close();
        }
        catch (Exception ex)
        {
            if (logErrors) DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "unpack", "2", ex.getMessage(), ex);
            else Log.e("ERR", this.getClass().getSimpleName() + " -> unpack, код 2, текст: " + ex.getMessage(), ex);
        }
        return res;
    }

    public byte[] packToGZip(final String data, boolean logErrors)
    {
        byte[] res = new byte[0];
        try
        {
            // The capacity is only a starting size; the buffer grows as the compressed bytes are
            // written.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length());
            GZIPOutputStream zos = new GZIPOutputStream(baos);
            // getBytes() without a charset uses the platform default, unlike the explicit UTF-8 in
            // pack.
            zos.write(data.getBytes());
            // close writes the GZIP trailer, so toByteArray must come after it or the output would
            // be incomplete.
            zos.close();
            res = baos.toByteArray();

            baos.close();
        }
        catch (Exception ex)
        {
            if (logErrors) DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "packToGZip", "1", ex.getMessage(), ex);
            else Log.e("ERR", this.getClass().getSimpleName() + " -> packToGZip, код 1, текст: " + ex.getMessage(), ex);
        }
        return res;
    }

    /** Упакует строку содержимое в массив байт. */
    public byte[] pack(final String data, String entryName, boolean logErrors)
    {
        byte[] res = new byte[0];
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);
            ZipEntry ze = new ZipEntry(entryName);
            // The declared size must equal the bytes written next, or closeEntry throws
            // ZipException; both use the same UTF-8 encoding, so they agree.
            ze.setSize(data.getBytes(StandardCharsets.UTF_8).length);
            zos.putNextEntry(ze);
            zos.write(data.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
            // close writes the central directory, which a reader needs, so the bytes are taken
            // only afterwards.
            zos.close();
            res = baos.toByteArray();
        }
        catch (Exception ex)
        {
            if (logErrors) DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "pack", "1", ex.getMessage(), ex);
            else Log.e("ERR", this.getClass().getSimpleName() + " -> pack, код 1, текст: " + ex.getMessage(), ex);
        }
        return res;
    }

    /** Упакует строку содержимое в строку base64, пригодную для передачи. */
    public String packToBase64String(final String data, String entryName, boolean logErrors)
    {
        String res = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);
            ZipEntry ze = new ZipEntry(entryName);
            ze.setSize(data.getBytes(StandardCharsets.UTF_8).length);
            zos.putNextEntry(ze);
            zos.write(data.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
            zos.close();

            // NO_WRAP gives one line with no line breaks, matching the flag unpack(String) decodes
            // with.
            byte[] bytes = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);

            // Base64 output is pure ASCII, so reading it as UTF-8 gives the same characters.
            res = new String(bytes, StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            if (logErrors) DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "packToBase64String", "1", ex.getMessage(), ex);
            else Log.e("ERR", this.getClass().getSimpleName() + " -> packToBase64String, код 1, текст: " + ex.getMessage(), ex);
        }
        return res;
    }
}
