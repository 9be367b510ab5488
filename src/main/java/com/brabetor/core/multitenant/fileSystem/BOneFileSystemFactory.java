/*
 * Picks a file system mapping from configuration. An empty root path gives the pass-through
 * variant; any other root confines paths beneath that root and the current client's directory.
 */
package com.brabetor.core.multitenant.fileSystem;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.util.StringUtils;

public class BOneFileSystemFactory {

    public static BOneFileSystem init(BOneProperties properties) {
        final String fileSystemRootPath = properties.getRootPath();
        // An empty root path turns the restriction off completely.
        if (StringUtils.isEmptyString(fileSystemRootPath)) {
            return unrestricted();
        }
        return restricted(fileSystemRootPath);
    }

    public static BOneFileSystem unrestricted() {
        return new BOneFileSystemUnRestricted();
    }

    public static BOneFileSystem restricted(String fileSystemRootPath) {
        return new BOneFileSystemRestricted(fileSystemRootPath);
    }
}
