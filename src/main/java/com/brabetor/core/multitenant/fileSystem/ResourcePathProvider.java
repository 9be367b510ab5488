/*
 * Builds per-client absolute paths. A ResourcePath collects a root, a client id and an optional
 * relative part, and build() joins them as root/client/relative. RelativePathResolver first cleans
 * the relative part, normalizing it, dropping leading '..' elements and removing any root prefix
 * so it resolves under the client directory.
 */
package com.brabetor.core.multitenant.fileSystem;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.util.StringUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FilenameUtils;

class ResourcePathProvider {

    static class RelativePathResolver {
        static Path resolveRelativePath(String path) {
            final Path relativePath = Paths.get(checkRelativePath(path));
            Path normalizedPath = relativePath.normalize();
            // After normalize, inner '..' pairs cancel and only leading ones remain; for example,
            // "a/../../b" becomes "../b", and that then becomes "b".
            if (normalizedPath.startsWith("..")) {
                return removeAllPrefix(normalizedPath, "..");
            } else if (normalizedPath.isAbsolute() || isStartingWithFileSeparator(normalizedPath)) {
                final String filename = normalizedPath.toString();
                String prefixToRemove = FilenameUtils.getPrefix(filename);
                normalizedPath = Paths.get(filename.substring(prefixToRemove.length()));
            }

            return normalizedPath;
        }

        private static Path removeAllPrefix(Path path, String prefixToBeRemoved) {
            int index;
            // Starts at 1 because the caller already checked that element 0 is '..'; for
            // "../../a/b" the loop stops at 2 and subpath gives "a/b".
            for (index = 1; index < path.getNameCount() && path.getName(index).startsWith(prefixToBeRemoved); index++) {
                // skip the leading prefix elements
            }
            // When every element was '..', as in "../..", the result is empty, so build() returns
            // the client directory itself.
            if (index == path.getNameCount()) {
                return Paths.get("");
            }
            return path.subpath(index, path.getNameCount());
        }

        private static boolean isStartingWithFileSeparator(Path rootPath) {
            return rootPath.startsWith(rootPath.getFileSystem().getSeparator());
        }

        private static String checkRelativePath(String relativePath) {
            // Empty input is treated as a programming error, not as "no relative part"; a missing
            // part must be null.
            if (StringUtils.isEmptyString(relativePath)) {
                throw new InvalidCodeException("Relative Path is empty or null");
            }
            return relativePath;
        }
    }


    /**
     * Mutable builder whose setters return this; build() validates the fields lazily, so errors
     * surface only when build() is called.
     */
    public static class ResourcePath {
        private String rootPath;
        private String clientId;
        private String relativePath;

        public ResourcePath root(String rootPath) {
            this.rootPath = rootPath;
            return this;
        }

        public ResourcePath client(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public ResourcePath relative(String relativePath) {
            this.relativePath = relativePath;
            return this;
        }

        Path build() {
            final Path root = getRootPath();
            // With an empty client id, resolve("") returns the root itself, so paths go straight
            // under the root.
            final Path rootWithClientIdPath = root.resolve(getClientId());
            // A null relative part yields the client directory, as getRootPath in the restricted
            // file system relies on.
            if (relativePath != null) {
                final Path relative = RelativePathResolver.resolveRelativePath(relativePath);
                return rootWithClientIdPath.resolve(relative);
            }
            return rootWithClientIdPath;
        }

        private Path getRootPath() {
            final Path path = Paths.get(rootPath);
            // A relative root would make the result depend on the working directory, so it is
            // rejected with InvalidCodeException.
            if (!path.isAbsolute()) {
                throw new InvalidCodeException("Root path is not an absolute path");
            }
            return path;
        }

        private String getClientId() {
            if (!StringUtils.isEmptyString(clientId)) {
                return clientId;
            }
            return "";
        }
    }

    public static ResourcePath path() {
        return new ResourcePath();
    }
}
