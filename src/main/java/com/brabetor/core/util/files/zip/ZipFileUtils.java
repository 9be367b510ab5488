package com.brabetor.core.util.files.zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers for zip documents received as bytes.
 */
public class ZipFileUtils {

    private static final String ZIP_SUFFIX = ".zip";

    private ZipFileUtils() {
    }

    /**
     * Writes the zip bytes to a new temporary file whose name starts with the prefix and ends with ".zip".
     * The file is removed on JVM exit.
     *
     * @return the path of the temporary zip file
     */
    public static Path createZipFile(byte[] zipDocument, String prefix) throws IOException {
        Path zipFile = Files.createTempFile(prefix, ZIP_SUFFIX);
        zipFile.toFile().deleteOnExit();
        Files.write(zipFile, zipDocument);
        return zipFile;
    }

    /**
     * Unpacks every entry of the zip file into the destination directory (sub-directories of the
     * entries included) and returns the path, relative to the destination directory, of the first
     * entry whose extension is one of the given extensions (case ignored).
     *
     * @param deleteOnExit whether the unpacked files are removed on JVM exit
     * @throws IOException if the zip can not be read or holds no file with one of the extensions
     */
    public static String unZipFolderDetectFormat(String zipFileName, String destinationDirectory, String[] extensions,
                                                 boolean deleteOnExit) throws IOException {
        final Path destination = new File(destinationDirectory).toPath().toAbsolutePath().normalize();
        Files.createDirectories(destination);
        String detectedFileName = null;
        try (ZipInputStream zipInputStream = new ZipInputStream(Files.newInputStream(new File(zipFileName).toPath()))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                final Path target = destination.resolve(entry.getName()).normalize();
                if (!target.startsWith(destination)) {
                    throw new IOException("Zip entry outside of the destination directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    if (target.getParent() != null) {
                        Files.createDirectories(target.getParent());
                    }
                    Files.copy(zipInputStream, target, StandardCopyOption.REPLACE_EXISTING);
                    if (detectedFileName == null && hasExtension(entry.getName(), extensions)) {
                        detectedFileName = destination.relativize(target).toString();
                    }
                }
                if (deleteOnExit) {
                    target.toFile().deleteOnExit();
                }
                zipInputStream.closeEntry();
            }
        }
        if (detectedFileName == null) {
            throw new IOException("No file with extension " + String.join(", ", extensions) + " in " + zipFileName);
        }
        return detectedFileName;
    }

    /**
     * Writes the content of the single file held in the zip document into the target file.
     *
     * @throws IOException if the zip can not be read or holds no file
     */
    public static void unzipFile(File targetFile, byte[] zipDocument) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zipDocument))) {
            ZipEntry entry = zipInputStream.getNextEntry();
            while (entry != null && entry.isDirectory()) {
                entry = zipInputStream.getNextEntry();
            }
            if (entry == null) {
                throw new IOException("The zip document holds no file");
            }
            try (OutputStream outputStream = Files.newOutputStream(targetFile.toPath())) {
                zipInputStream.transferTo(outputStream);
            }
        }
    }

    private static boolean hasExtension(String fileName, String[] extensions) {
        final String lowerCaseName = fileName.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lowerCaseName.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
