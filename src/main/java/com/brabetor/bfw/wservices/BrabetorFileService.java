package com.brabetor.bfw.wservices;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface BrabetorFileService {

    /**
     * Upload a file to a directory of the server. It can be a temporary file.
     *
     * @param fileInfo
     *            : the fileInfo
     * @return a ServerDocumentInfo
     * @throws BsmSystemException
     *             : the exception
     */
    ServerDocumentInfo upload(@WebParam(name = "fileInfo") FileInfo fileInfo) throws BsmSystemException,
            BsmApplicationException;

    /**
     * List the files contained in a directory of the server.
     *
     * @param directoryPath
     *            : the path of the directory to list
     * @param fileNameFilter
     *            : the filter that is applied to the filename : if the filename ends with one of the specified file
     *            type, then the file is displayed.
     * @return the names of the matching files, or an empty array if the path is not a directory
     * @throws BsmSystemException
     *             : the exception
     */
    String[] listFiles(@WebParam(name = "directoryPath") String directoryPath,
            @WebParam(name = "fileNameFilter") String... fileNameFilter) throws BsmSystemException,
            BsmApplicationException;

    /**
     * Delete a file on the server.
     */
    void delete(@WebParam(name = "path") String path) throws BsmSystemException, BsmApplicationException;

}
