/*
 * Helpers for streams: reading a whole input stream into a String by copying through a Reader in 4
 * KB chunks, closing without surfacing IOException, and formatting byte counts in decimal or
 * binary units.
 */
package com.gardenor.util.io;

import android.annotation.SuppressLint;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

@SuppressWarnings("unused")
public final class StreamUtils {

    private static final String TAG = StreamUtils.class.getSimpleName();

    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    private StreamUtils() {}

    public static String readToString(final InputStream input) {
        // Stays null when the input is null or the copy fails, so callers must check for null.
        String output = null;
        if (input != null) {
            // Decoded with the platform default charset; the input stream is not closed here.
            final InputStreamReader reader = new InputStreamReader(input);
            final StringWriter writer = new StringWriter();
            if (copy(reader, writer)) {
                output = writer.toString();
            }
        }
        return output;
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static boolean copy(final Reader input, final Writer output) {
        boolean success = false;
        try {
            if (input != null && output != null) {
                int n;
                final char[] buffer = new char[DEFAULT_BUFFER_SIZE];
                while (EOF != (n = input.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                output.flush();
                success = true;
            }
        } catch (IOException ex) {
            // Both ends are closed only on failure; on success they stay open for the caller.
            closeQuietly(input);
            closeQuietly(output);
        }
        return success;
    }

    @SuppressWarnings("SameParameterValue")
    @SuppressLint("DefaultLocale")
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // Picks the largest unit not above the value: 1536 with si false gives exp 1, prefix "Ki"
        // and "1.5 KiB"; with si true it gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
