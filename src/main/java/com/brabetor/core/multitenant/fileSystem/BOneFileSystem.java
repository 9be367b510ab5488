/*
 * Maps file, URL and path arguments onto the file system before use; restricted and unrestricted
 * variants implement it.
 */
package com.brabetor.core.multitenant.fileSystem;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

public interface BOneFileSystem {

    File processPath(File resourceFile);

    URL processPath(URL resourceFile);

    Path relativize(Path resourceFile);
}
