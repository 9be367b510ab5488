package com.brabetor.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton for reading and writing parameter data for a given user to a
 * file in his/hers home directory.
 * 
 */
public final class GUIPreferences {

    /**
     * Singleton access to this class
     */
    public final static GUIPreferences GUI_PREFS = new GUIPreferences();

    /**
     * Log stream for this class
     */
    private static final Log log = LogFactory.getLog(GUIPreferences.class);

    /**
     * Provider to read and write data to files
     */
    private FilePropertyProvider filePropertyProvider;

    /**
     * Set the property provider to definitive class for production
     */
    public static void init() {
    	// This must run before get or put, because filePropertyProvider is null until a provider
    	// is set.
    	GUI_PREFS.setFilePropertyProvider(new FilePropertyProviderImpl());
    }

    /**
     * Initialise with a given property provider to enable mock tests
     *
     * @param   filePropertyProvider         Provider to read and write data to files
     */
    public static void initForTest(FilePropertyProvider filePropertyProvider) {
    	GUI_PREFS.setFilePropertyProvider(filePropertyProvider);
    }

    /**
     * private constructor to prevent from creation
     */
    private GUIPreferences() {
    	// nothing to initialise
    }
    
    /**
     * get property with given key
     *
     * @param   key          key to value
     * @return   property with given key
     */
    String get(String key) {
        // Returns null for a missing key. Values are only ever String because put stores Strings
        // only.
        return filePropertyProvider.getProperties().getProperty(key);
    }

    /**
     * get property with given key, read default if not existent
     * 
     * @param   key          key to value
     * @param   defaultValue defaultValue to return if key does not exist
     * @return   property with given key
     */
    String get(String key, String defaultValue) {
        return filePropertyProvider.getProperties().getProperty(key, defaultValue);
    }

    /**
     * Set the property provider and read its preferences
     *
     * @param   filePropertyProvider         Provider to read and write data to files
     */
    private void setFilePropertyProvider(FilePropertyProvider filePropertyProvider) {
        this.filePropertyProvider = filePropertyProvider;
        // Reading happens as soon as a provider is set, so any later init call reloads the file
        // into that provider.
        this.filePropertyProvider.readPreferencesFile();
    }
    
    /**
     * Sets a value in user preferences. A <code>null</code> value removes
     * the key.
     *
     * @param   key          key to value
     * @param   value        value to write
     */
    final void put(String key, String value) {
        if (value == null) {
            // A null value removes the key, since Properties would throw on a null value.
            filePropertyProvider.getProperties().remove(key);
        } else {
            filePropertyProvider.getProperties().put(key, value);
        }
    }

    /**
     * Writes the preference parameters to a file
     */
    public void writePreferencesFile() {
        // Changes made with put stay in memory only until this is called.
        filePropertyProvider.writePreferencesFile();
    }

    /**
     * Provider to read and write data to files
     */
    public interface FilePropertyProvider {

       /**
        * Reads the preference parameters from a file
        */
       void readPreferencesFile();

       /**
        * Writes the preference parameters to a file
        */
       void writePreferencesFile();

       /**
        *
        * @return Returns the preference properties
        */
       Properties getProperties();
    }

    /**
     * Writer and reader class for user property files
     */
    private static class FilePropertyProviderImpl implements FilePropertyProvider {
        /**
         * The file is fixed per user home directory and resolved once, when the class loads.
         */
        private static final String PATH = System.getProperty("user.home")
            + File.separator + "gui.ini";

        /**
         * The properties for the user. They contain any parameter needed
         * by a user.
         */
        private final Properties properties;

        /**
         * Creates a new preference instance
         */
        private FilePropertyProviderImpl() {
            properties = new Properties();
        }

        /**
         * Reads the preference parameters from a file
         */
        @Override
        public synchronized void readPreferencesFile() {
            // A missing or unreadable file is only logged, so the first run starts with empty
            // properties. load merges into the existing entries and does not clear them.
            try (FileInputStream in = new FileInputStream(PATH)) {
                properties.load(in);
            } catch (Exception ex) {
                log.error("Unable to read preferences file:" + PATH, ex);
            }
        }

        /**
         * Writes the preference parameters to a file
         */
        @Override
        public synchronized void writePreferencesFile() {
            // This overwrites the whole file. On failure only a log entry is written and the
            // in-memory values are kept.
            try (FileOutputStream out = new FileOutputStream(PATH)) {
                properties.store(out,
                    "Preferences for gui");
            } catch (Exception ex) {
                log.error("Unable to write preferences file:" + PATH, ex);
            }
        }

        /**
         *
         * @return Returns the preference properties
         */
        @Override
        public Properties getProperties() {
            return properties;
        }
    }
}
