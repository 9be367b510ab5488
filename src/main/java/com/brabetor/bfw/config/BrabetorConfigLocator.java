/*
 * Supplies JFig with its configuration document. It works out a file name from a property or a
 * fixed default, and a location mode that is either the classpath or a URL, then opens a stream
 * according to that mode. The name and location are resolved lazily and cached in the inherited
 * configFileName and configLocation fields, and getInputStream reads both through their getters.
 */
package com.brabetor.bfw.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.igfay.jfig.JFig;
import org.igfay.jfig.JFigException;
import org.igfay.jfig.JFigLocator;
import org.igfay.util.PropertyUtility;

public class BrabetorConfigLocator extends JFigLocator {

    public static final String FILENAME_PROPERTY = "brabetor.config.filename";
    public static final String LOCATION_PROPERTY = "brabetor.config.location";

    private static final String CLASSPATH = "classpath";
    private static final String FILE = "file";

    public BrabetorConfigLocator(String fileName) {
        super(fileName);
    }

    @Override
    public String getDefaultConfigFileName() {
        return "brabetor.config.xml";
    }

    @Override
    public String getConfigFileName() {
        // Resolved only once, so a name already set is kept. A name given through
        // FILENAME_PROPERTY also switches the location to URL mode, replacing any location already
        // cached.
        if (configFileName == null) {
            configFileName = PropertyUtility.getProperty(FILENAME_PROPERTY);
            if (configFileName == null) {
                configFileName = getDefaultConfigFileName();
            } else {
                configLocation = FILE;
            }
        }
        return configFileName;
    }

    @Override
    public String getConfigLocation() {
        // Falls back to classpath when LOCATION_PROPERTY is unset. Any other value, compared
        // ignoring case, makes getInputStream treat the name as a URL.
        if (configLocation == null) {
            configLocation = PropertyUtility.getProperty(LOCATION_PROPERTY,
                    CLASSPATH);
        }
        return configLocation;
    }

    @Override
    public InputStream getInputStream() throws JFigException {
        InputStream inputStream;
        if (CLASSPATH.equalsIgnoreCase(getConfigLocation())) {
            // The leading slash resolves the name from the classpath root rather than relative to
            // JFig's package. A missing resource comes back as null and is turned into a
            // JFigException.
            inputStream = JFig.class.getResourceAsStream("/" + getConfigFileName());
            if (inputStream == null) {
                String msg = "Resource not found in classpath: " + getConfigFileName();
                throw new JFigException(msg);
            }
        } else {
            try {
                // In non-classpath mode the file name must be a full URL, for example
                // "file:/etc/app/brabetor.config.xml". A bare path fails here as a malformed URL.
                URL url = new URL(getConfigFileName());
                inputStream = url.openStream();
            } catch (FileNotFoundException e) {
                String msg = "FileNotFoundException for " + getConfigFileName();
                throw new JFigException(msg);
            } catch (MalformedURLException e) {
                throw new JFigException("Malformed URL " + e.getMessage());
            } catch (IOException e) {
                throw new JFigException("IO Exception " + e.getMessage());
            }
        }

        return inputStream;
    }
}
