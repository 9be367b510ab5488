/*
 * Pass-through mapping used when no root path is configured: every method returns its argument
 * unchanged, so files, URLs and paths are used exactly as given.
 */
package com.brabetor.core.multitenant.fileSystem;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

class BOneFileSystemUnRestricted implements BOneFileSystem {

    @Override
    public File processPath(File resourceFile) {
        return resourceFile;
    }

    @Override
    public URL processPath(URL resourceFile) {
        return resourceFile;
    }

    @Override
    public Path relativize(Path path) {
        return path;
    }
}
