package com.brabetor.client.upload;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.bfw.wservices.BrabetorFileService;
import com.brabetor.bfw.wservices.FileInfo;
import com.brabetor.bfw.wservices.ServerDocumentInfo;
import com.brabetor.wservices.ServiceProxyFactory;

/**
 * 
 * Convenience class to manage server-side files through the {@link BrabetorFileService}.
 * 
 *
 */
public class FileUploadUtils {

	/**
	 * Upload a file to the server. The target repository is chosen by the
	 * server so it is not specified here.
	 * 
	 * @param fileInfo
	 *            information about the file to upload
	 * @return the information about the uploaded file on the server
	 * @throws BsmSystemException
	 *             if the service reports a system error
	 * @throws BsmApplicationException
	 *             if the service reports an application error
	 */
	public static ServerDocumentInfo upload(FileInfo fileInfo) throws BsmSystemException, BsmApplicationException {
		// Each call asks the factory for a proxy; no proxy instance is kept by this class, so
		// every upload, list or delete goes through a fresh lookup.
		return proxy().upload(fileInfo);
	}

	/**
	 * Single point where the file service proxy is obtained, shared by all operations here.
	 */
	private static BrabetorFileService proxy() {
		return ServiceProxyFactory.getProxyInstance(BrabetorFileService.class);
	}

	/**
	 * List the files available in a directory on the server.
	 * 
	 * @param directoryPath
	 *            the directory to scan
	 * @param fileNameFilter
	 *            if specified, filters to match against file names
	 * @return list of file paths, which can be passed to
	 *         {@link #delete(String)} later on
	 * @throws BsmSystemException
	 *             if the service reports a system error
	 * @throws BsmApplicationException
	 *             if the service reports an application error
	 */
	public static String[] listFiles(String directoryPath, String... fileNameFilter) throws BsmSystemException, BsmApplicationException {
		// The varargs filter is forwarded as an array; with no filters given it is an empty array,
		// not null.
		return proxy().listFiles(directoryPath, fileNameFilter);
	}

	/**
	 * Delete a file on the server.
	 * 
	 * @param path
	 *            the path of the file to delete.
	 * @throws BsmSystemException
	 *             if the service reports a system error
	 * @throws BsmApplicationException
	 *             if the service reports an application error
	 */
	public static void delete(String path) throws BsmSystemException, BsmApplicationException {
		// Failures surface only as the two checked exceptions declared by the service.
		proxy().delete(path);
	}
}
