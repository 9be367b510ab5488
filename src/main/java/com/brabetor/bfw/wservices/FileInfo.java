/*
 * Upload request for the file service. It carries the content as a DataHandler, together with the
 * original name, an optional forced target name, a destination directory and a temporary-file
 * flag. BrabetorFileServiceImpl reads these fields to choose the target File, then calls writeFile
 * to copy the content there.
 */
package com.brabetor.bfw.wservices;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.bind.annotation.XmlMimeType;

public class FileInfo implements Serializable {
    private static final int BUFFER = 2048;

    /**
     * XmlMimeType makes the XML binding treat this field as binary octet-stream content rather
     * than text.
     */
    @XmlMimeType("application/octet-stream")
    private DataHandler dataHandler;
    private String originalFileName;
    private String targetFileName;

    private String destinationPath;

    /**
     * Defaults to false, so the original or forced name is used unless this is set.
     */
    private boolean isTemporaryFile;

    public FileInfo() {
    }

    /**
     * The content is read from the given local file when it is consumed. Only the file's last name
     * element becomes the original name, and no target name is set, so the name is not forced.
     */
    public FileInfo(File fileToUpload, String destinationPath) {
        super();
        this.destinationPath = destinationPath;
        originalFileName = fileToUpload.getName();
        this.dataHandler = new DataHandler(new FileDataSource(fileToUpload));
    }

    /**
     * Get the target file name.
     * 
     * @return : the target file name or null if the name is not forced.
     */
    public String getTargetFileName() {
        return targetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }

    /**
     * Get the original file name.
     * 
     * @return the original file name.
     */
    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public boolean isTemporaryFile() {
        return isTemporaryFile;
    }

    public void setTemporaryFile(boolean isTemporaryFile) {
        this.isTemporaryFile = isTemporaryFile;
    }

    /**
     * Write the content of this in the file.
     * 
     * @param targetFile
     *            : the file
     * @return the info of the written file
     * @throws IOException
     */
    public ServerDocumentInfo writeFile(File targetFile) throws IOException {

        // The input stream is opened before the output file, so the outer finally still closes it
        // if the output file cannot be opened.
        InputStream is = dataHandler.getInputStream();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            BufferedOutputStream dest = new BufferedOutputStream(fileOutputStream, BUFFER);
            try {
                int count;
                byte data[] = new byte[BUFFER];
                // Copies in 2048-byte chunks. read returns -1 at end of stream, and count may be
                // smaller than the buffer, so only count bytes are written.
                while ((count = is.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }

                // Close the file
                dest.flush();
            } finally {
                dest.close();
            }
        } finally {
            is.close();
        }

        // The result reports the path as written, its parent directory and its bare name.
        ServerDocumentInfo serverDocumentInfo = new ServerDocumentInfo();
        serverDocumentInfo.setFullPath(targetFile.getPath());
        serverDocumentInfo.setTargetDirectory(targetFile.getParent());
        serverDocumentInfo.setTargetFileName(targetFile.getName());

        return serverDocumentInfo;
    }

}
