/*
 * Sends HTTPS GET and JSON POST requests and returns the status code and body text as a Response.
 * Both methods read the body from the input stream on status 200 and from the error stream on any
 * other status, through getStringFrom, which decodes UTF-8. url must use https: an http URL fails
 * the HttpsURLConnection cast. That failure, like any other exception, is logged, and the method
 * returns null instead of a Response.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class RestWork
{
    /**
     * Status code and body of one reply; the defaults are 0 and an empty string.
     */
    public static class Response
    {
        public int Code = 0;
        public String Body = "";
    }

    public Response get(final String url)
    {
        Response res = null;
        try
        {
            URL url1 = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) url1.openConnection();
            conn.setRequestMethod("GET");

            int code = conn.getResponseCode();

            // Only 200 reads the input stream. Any other status, including other 2xx codes, reads
            // getErrorStream, which may be null; getStringFrom then yields an empty body.
            if (code == 200)
            {
                res = new Response();
                res.Code = code;
                res.Body = getStringFrom(conn.getInputStream());
            }
            else
            {
                res = new Response();
                res.Code = code;
                res.Body = getStringFrom(conn.getErrorStream());
            }
        }
        catch (Exception ex)
        {
            Log.e("ERR", "RestWorker -> get, код 1, текст: " + ex.getMessage(), ex);
        }
        return res;
    }

    public Response post(final String url, Object dataObj)
    {
        Response res = null;
        HttpsURLConnection conn = null;
        try
        {
            URL url1 = new URL(url);
            conn = (HttpsURLConnection) url1.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
 
            String dataStr = Helper.convertObjToJSON(dataObj, false);
            // A null from Helper.convertObjToJSON becomes an exception, so no body is written and
            // post returns null.
            if (dataStr == null) throw new Exception("Не удалось преобразовать dataObj в Json-строку");
            // try-with-resources closes the stream, finishing the body before getResponseCode
            // sends the request and waits for the reply.
            try (OutputStream os = conn.getOutputStream())
            {
                byte[] input = dataStr.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            int code = conn.getResponseCode();

            if (code == 200)
            {
                res = new Response();
                res.Code = code;
                res.Body = getStringFrom(conn.getInputStream());
            }
            else
            {
                res = new Response();
                res.Code = code;
                res.Body = getStringFrom(conn.getErrorStream());
            }
        }
        catch (Exception ex)
        {
            Log.e("ERR", "RestWorker -> post, код 1, текст: " + ex.getMessage(), ex);
        }
        finally
        {
            // Runs on success and on failure, releasing the connection either way.
            if (conn != null) conn.disconnect();
        }
        return res;
    }

    private String getStringFrom(InputStream is)
    {
        // Reads 1024-char chunks until read returns -1. A null stream or a read error is logged
        // and gives an empty string, so a built Response never has a null Body.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)))
        {
            StringBuilder sb = new StringBuilder();
            int cp;
            char[] b = new char[1024];
            while ((cp = reader.read(b)) != -1)
                sb.append(String.valueOf(b, 0, cp));

            return sb.toString();
        }
        catch (Exception ex)
        {
            Log.e("ERR", "RestWorker -> getStringFrom, код 1, текст: " + ex.getMessage(), ex);
        }
        return "";
    }
}
