/*
 * Singleton ResourceBundle.Control meant to be passed to ResourceBundle.getBundle. For each base
 * name and locale, newBundle locates the properties file, opens it either fresh or through the
 * class loader, and reads it through a UTF-8 reader into a PropertyResourceBundle.
 */
package com.brabetor.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * ResourceBundle.Control that reads the properties files in UTF-8 (instead of ISO-8859-1). Only the
 * properties format is used; the bundle search and fallback stay those of ResourceBundle.Control.
 */
public class UTF8Control extends ResourceBundle.Control {

    public static final UTF8Control INSTANCE = new UTF8Control();

    private UTF8Control() {
    }

    @Override
    public java.util.List<String> getFormats(String baseName) {
        // Restricting the formats to properties means newBundle is never asked for the class
        // format.
        return FORMAT_PROPERTIES;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        String bundleName = toBundleName(baseName, locale);
        String resourceName = toResourceName(bundleName, "properties");
        InputStream stream = null;
        // On reload the URL connection is opened with caching off, so an edited file is read again
        // rather than a cached copy.
        if (reload) {
            URL url = loader.getResource(resourceName);
            if (url != null) {
                URLConnection connection = url.openConnection();
                if (connection != null) {
                    connection.setUseCaches(false);
                    stream = connection.getInputStream();
                }
            }
        } else {
            stream = loader.getResourceAsStream(resourceName);
        }
        // Returning null tells ResourceBundle that no file exists for this locale, so it moves on
        // to the fallback candidates.
        if (stream == null) {
            return null;
        }
        // The try-with-resources closes the reader, and the stream under it, once the bundle has
        // read all its entries.
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new PropertyResourceBundle(reader);
        }
    }
}
