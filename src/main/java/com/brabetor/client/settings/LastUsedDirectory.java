/*
 * Remembers the folder of the last chosen file and opens later file choosers there.
 */
package com.brabetor.client.settings;

import java.io.File;

import javax.swing.JFileChooser;

class LastUsedDirectory {

    /**
     * Null until the first remember call, so the first chooser keeps its own default folder.
     */
    private String lastParentDirectory;

    void rememberParentDirectory(String directory) {
        lastParentDirectory = directory;
    }

    void applyDirectory(JFileChooser fileChooser) {
        if (lastParentDirectory != null) {
            fileChooser.setCurrentDirectory(new File(lastParentDirectory));
        }
    }
}
