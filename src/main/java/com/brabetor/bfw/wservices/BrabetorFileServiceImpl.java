/*
 * Implements the file web service: it uploads a client stream into a server directory, lists the
 * entries of a directory by name suffix, and deletes one file. Each caller-supplied path goes
 * through processPath of the file system returned by BOneFileSystemFactory.init before use, except
 * the upload fallback to java.io.tmpdir. An upload first builds the target File in
 * createTargetFile, which picks the directory and name and clears a clashing file.
 * FileInfo.writeFile then copies the content and describes the result. Failures surface as
 * MessageException or BsmSystemException, with message keys that carry a FILE parameter.
 */
package com.brabetor.bfw.wservices;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.multitenant.fileSystem.BOneFileSystem;
import com.brabetor.core.multitenant.fileSystem.BOneFileSystemFactory;
import com.brabetor.core.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebService(endpointInterface = "com.brabetor.bfw.wservices.BrabetorFileService", serviceName = "BrabetorFileService")
public class BrabetorFileServiceImpl implements BrabetorFileService {

    private static final Log log = LogFactory.getLog(BrabetorFileServiceImpl.class);

    @Override
    public ServerDocumentInfo upload(FileInfo fileInfo) throws BsmSystemException, BsmApplicationException {
        try {
            // The target is resolved first because createTargetFile has already created the
            // directory and removed a clashing file, so writeFile only opens and fills it.
            File targetFile = createTargetFile(fileInfo);
            return fileInfo.writeFile(targetFile);

        } catch (IOException e) {
            // An IOException from temp file creation or from copying is wrapped as a system error.
            throw new BsmSystemException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.brabetor.bfw.wservices.BrabetorFileService#listFiles(java.lang.String, java.lang.String[])
     */
    @Override
    public String[] listFiles(String directoryPath, final String... fileNameFilters) throws BsmSystemException,
            BsmApplicationException {

        // The caller path is mapped through processPath before any check, so the directory test
        // and the listing both use the mapped location.
        File directory = BOneFileSystemFactory.init(BOneProperties.init()).processPath(new File(directoryPath));

        // A missing path or a plain file gives an empty array instead of an error.
        if (!directory.isDirectory()) {
            return new String[0];
        }

        return directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // A name matches when it ends with any of the given suffixes. With no suffixes the
                // loop never runs and nothing matches. Example: filters ".pdf" and ".txt" keep
                // "a.pdf" and drop "a.doc".
                for (String fileNameFilter : fileNameFilters) {
                    if (name.endsWith(fileNameFilter)) {
                        return true;
                    }
                }
                return false;
            }

        });
    }

    @Override
    public void delete(String path) throws BsmSystemException, BsmApplicationException {
        File fileToDelete = BOneFileSystemFactory.init(BOneProperties.init()).processPath(new File(path));
        // Existence is checked first so that a missing file gets its own message, separate from a
        // failed delete.
        if (!fileToDelete.exists()) {
            throw new MessageException(Message.error("msg.fileService.fileDoesntExist").set("FILE",
                    fileToDelete.getPath()));
        }

        try {
            // File.delete returns false instead of throwing when the file cannot be removed, for
            // example a non-empty directory.
            if (!fileToDelete.delete()) {
                throw new MessageException(Message.error("msg.fileService.unableToDeleteFile").set("FILE",
                        fileToDelete.getPath()));
            }
        } catch (SecurityException e) {
            // A SecurityException means a security manager refused the delete, and it gets its own
            // message key.
            throw new MessageException(Message.error("msg.fileService.dontHaveRightToDeleteFile").set("FILE",
                    fileToDelete.getPath()));
        }
    }

    /**
     * Create the target file depending whether it is or not a temp file and whether the target name is forced or not.
     */
    private File createTargetFile(FileInfo fileInfo) throws IOException {
        String destinationDirectory = fileInfo.getDestinationPath();

        File directory;

        // An empty destination sends the upload to the JVM temp directory, which is used as is,
        // without processPath or mkdirs.
        if (StringUtils.isEmptyString(destinationDirectory)) {
            destinationDirectory = System.getProperty("java.io.tmpdir");
            directory = new File(destinationDirectory);

        } else {
            BOneFileSystem fileSystem = BOneFileSystemFactory.init(BOneProperties.init());

            directory = fileSystem.processPath(new File(destinationDirectory));

            // mkdirs also creates missing parent directories; a false result aborts the upload
            // with a system error.
            if (!directory.exists()) {
                boolean ok = directory.mkdirs();
                if (!ok) {
                    log.info("Unable to create directory " + directory.getAbsolutePath());
                    throw new BsmSystemException(Message.error("msg.fileService.unableToCreateTargetDirectory").set(
                            "FILE", directory.getAbsolutePath()));
                }
            }
        }

        File targetFile;
        boolean targetFileDeleted;
        if (fileInfo.isTemporaryFile()) {
            // createTempFile reserves a unique name in the chosen directory, starting with
            // uploadedFile and ending with the default .tmp suffix. The empty file is then deleted
            // so only the name is kept, and writeFile creates the file anew.
            targetFile = File.createTempFile("uploadedFile", null, directory);
            targetFileDeleted = targetFile.delete();

        } else {
            String targetFileName = fileInfo.getOriginalFileName();
            if (isTargetNameForced(fileInfo)) {
                targetFileName = fileInfo.getTargetFileName();
            }

            // getName keeps only the last path element, so a name like "sub/report.pdf" is written
            // as "report.pdf" directly under the directory.
            targetFile = new File(directory, new File(targetFileName).getName());

            targetFileDeleted = true;
            // Only a forced name deletes an existing file in advance. With the original name an
            // existing file is left in place and is truncated when writeFile opens it.
            if (isTargetNameForced(fileInfo) && targetFile.exists()) {
                targetFileDeleted = targetFile.delete();
            }
        }

        if (!targetFileDeleted) {
            // Deleting temp file and forced target file failed
            throw new MessageException(Message.error("msg.fileService.unableToDeleteFile").set("FILE",
                    targetFile.getPath()));
        }

        return targetFile;
    }

    /**
     * A target name counts as forced when StringUtils.isEmptyString says it is not empty.
     */
    private boolean isTargetNameForced(FileInfo document) {
        return !StringUtils.isEmptyString(document.getTargetFileName());
    }

}
