/*
 * Rewrites files and file URLs so they land under the configured root joined with the current
 * client id, and removes that same prefix when relativizing. Each call reads the client id again
 * through getRootPath, so results depend on which tenant is current when the method runs.
 */
package com.brabetor.core.multitenant.fileSystem;

import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;

class BOneFileSystemRestricted implements BOneFileSystem {

    private final String rootPath;

    BOneFileSystemRestricted(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public File processPath(File resourceFile) {
        // The file's path is treated as relative even when it is absolute, because
        // ResourcePathProvider strips any root prefix; /etc/x becomes <root>/<client>/etc/x.
        return getRootPath().relative(resourceFile.getPath()).build().toFile();
    }

    @Override
    public URL processPath(URL resourceFile) {
        try {
            // Only file: URLs are remapped; URLs with any other protocol are returned unchanged.
            if (!"file".equals(resourceFile.getProtocol())) {
                return resourceFile;
            }

            // Plus signs are escaped before decoding, so a literal '+' in a file name stays a '+'
            // instead of becoming a space.
            final File file = new File(URLDecoder.decode(
                    resourceFile.toExternalForm().substring("file:".length()).replace("+", "%2B"), "UTF-8"));
            return getRootPath().relative(file.getPath()).build().toUri().toURL();
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            // If the rebuilt URL cannot be formed, the caller gets the original URL back rather
            // than an exception.
            return resourceFile;
        }
    }

    @Override
    public Path relativize(Path path) {
        // Relative paths are returned as they are; only absolute ones are checked against the
        // client root.
        if (!path.isAbsolute()) {
            return path;
        }

        final Path root = getRootPath().build();
        // An absolute path outside <root>/<client> cannot be expressed relative to it, so it is
        // rejected.
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("Cannot resolve path '" + path + "' from root directory ('" + root + "')");
        }
        return root.relativize(path);
    }

    /**
     * Built again on every call, so it follows the client id returned at that moment.
     */
    private ResourcePathProvider.ResourcePath getRootPath() {
        ClientId clientId = MultiTenantEntryPoint.ResourcePath.getClientId();
        return ResourcePathProvider.path().root(rootPath).client(clientId.getId());
    }
}
