package com.brabetor.gui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter keeping the folders and the files with one of the given extensions (case does
 * not matter).
 */
public class ExtensionFileFilter extends FileFilter {

    private final String[] extensions;
    private final String description;

    /**
     * @param extensions  the extensions, without the dot ("xml", "csv")
     * @param description the name shown in the chooser
     */
    public ExtensionFileFilter(final String[] extensions, final String description) {
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            this.extensions[i] = extensions[i].toLowerCase(Locale.ROOT);
        }
        this.description = description;
    }

    @Override
    public boolean accept(final File file) {
        if (file.isDirectory()) {
            return true;
        }
        final String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
