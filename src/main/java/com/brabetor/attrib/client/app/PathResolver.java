/*
 * Resolves relative paths against a fixed absolute root, moving that root out of a macOS
 * application bundle when the starting directory lies inside one.
 */
package com.brabetor.attrib.client.app;

import java.nio.file.Path;

class PathResolver {

    private final Path rootPath;

    public static PathResolver from(Path rootPath) {
        return new PathResolver(rootPath.toAbsolutePath().normalize());
    }

    private PathResolver(final Path rootPath) {
        // Path.endsWith compares whole name elements: a root of
        // /Apps/Client.app/Contents/Resources climbs three levels to /Apps.
        if (isWithinMacOSApplication(rootPath)) {
            // Resolve relative to the folder containing the .app bundle
            this.rootPath = rootPath.getParent().getParent().getParent();
        } else {
            this.rootPath = rootPath;
        }
    }

    /**
     * An absolute argument replaces the root entirely, because Path.resolve returns it unchanged;
     * the result is normalized to drop . and .. segments.
     */
    public Path resolve(final Path path) {
        return this.rootPath.resolve(path).normalize();
    }

    /**
     * Null in gives null out, so an absent optional setting stays absent.
     */
    public String resolve(final String path) {
        if (path == null) {
            return null;
        }
        return resolve(Path.of(path)).toString();
    }

    private static boolean isWithinMacOSApplication(final Path rootPath) {
        return rootPath.endsWith(Path.of("Contents", "Resources"));
    }
}
