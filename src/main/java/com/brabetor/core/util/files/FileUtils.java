/*
 * Reads a whole character stream into one String. The URL overload opens the stream with the
 * platform default charset, buffers it, delegates, and closes it afterwards.
 */
package com.brabetor.core.util.files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class FileUtils {

    public static String loadContent(final Reader reader) throws IOException {
        final StringBuilder content = new StringBuilder();

        char[] buffer = new char[10000];
        // Up to 10000 chars come back per read, and only the count actually read is appended. -1
        // ends the loop, and the reader stays open.
        int length = reader.read(buffer);
        while (length != -1) {
            content.append(buffer, 0, length);
            length = reader.read(buffer);

        }
        return content.toString();
    }

    public static String loadContent(final URL url) throws IOException {
        try (final Reader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
            return loadContent(reader);
        }
    }
}
