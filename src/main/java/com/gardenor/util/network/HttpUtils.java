package com.gardenor.util.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gardenor.util.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Downloads content from the given url and returns it.
     *
     * @param url the url to download data from.
     * @return data as string.
     * @throws java.io.IOException if anything goes wrong with computing the Http GET
     *                             request.
     */
    public static String fetchString(final String url) throws IOException {
        InputStream stream = null;
        String result = null;
        // A null or empty url returns null without making a request.
        if (url != null && !url.isEmpty()) {
            stream = openStream(url);
            // A null stream means the server answered with a status other than 200 or 204.
            if (stream != null) {
                result = StreamUtils.readToString(stream);
            }
        }

        return result;
    }

    /**
     * Downloads a Bitmap from the given url and returns it.
     *
     * @param url the url to download data from.
     * @return the decoded bitmap, or null.
     * @throws IOException if anything goes wrong with computing the Http GET
     *                     request.
     */
    public static Bitmap fetchBitmap(final String url) throws IOException {
        InputStream stream = null;
        Bitmap result = null;
        if (url != null && !url.isEmpty()) {
            stream = openStream(url);
            if (stream != null) {
                try {
                    // decodeStream gives null when the bytes are not a decodable image.
                    result = BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
            }
        }

        return result;
    }

    /**
     * Sends a ping to the given url.<br>
     * The response body is not read.
     *
     * @param url the url to send the ping to.
     */
    public static void ping(String url) {
        if (url != null && !url.isEmpty()) {
            InputStream stream;
            try {
                // openStream already sends the request when it reads the response code, so the
                // body is never read. Any exception is printed and swallowed.
                stream = openStream(url);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens an {@link InputStream} to the given URL, with a GET method and no
     * caching policy.
     *
     * @param url the url to open a connection for.
     * @return the opened stream or null if the response code is neither 200 nor 204.
     * @throws IOException if anything goes wrong with computing the Http GET
     *                     request.
     */
    public static InputStream openStream(String url) throws IOException {

        // An invalid url throws MalformedURLException, which is an IOException.
        URL urlObj = new URL(url);
        final HttpURLConnection httpConn;

        httpConn = (HttpURLConnection) urlObj.openConnection();
        // Always GET.
        httpConn.setRequestMethod("GET");

        // prevents from caching.
        httpConn.setRequestProperty("Cache-Control", "no-cache");

        // Timeouts.
        httpConn.setConnectTimeout(3000); // 3 sec
        httpConn.setReadTimeout(5000); // 5 sec.

        // This call sends the request and waits for the status, bounded by the timeouts above.
        int response = httpConn.getResponseCode();

        InputStream stream = null;

        // Other status codes return null instead of throwing.
        if (response == HttpURLConnection.HTTP_OK
                || response == HttpURLConnection.HTTP_NO_CONTENT) {
            stream = httpConn.getInputStream();
        }
        return stream;
    }

    /**
     * Returns the body for 200 or 204, otherwise null. IO errors also return null and are logged
     * only when isDebug is set.
     */
    public static String postString(URL url, String contentType,
                                    String postString, boolean isDebug) {
        String response = null;
        HttpURLConnection connection = null;
        try {
            // Reading from and writing to... http-ing.
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // It *is* a POST.
            connection.setRequestMethod("POST");
            // Content type as given.
            connection.setRequestProperty("Content-type", contentType);

            // The body is encoded with the platform default charset.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(postString);
            // flush pushes the buffered text out before getResponseCode completes the request.
            writer.flush();

            int responseCode = connection.getResponseCode();
            // all these codes means we can read in a stream.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                response = StreamUtils.readToString(connection.getInputStream());
            }
        } catch (IOException e) {
            if (isDebug) {
                Log.e("", "Error : " + e.getMessage(), e);
            }
        } finally {
            if (connection != null) {
                // Runs on every path once a connection has been opened.
                connection.disconnect();
            }
        }

        return response;
    }
}
