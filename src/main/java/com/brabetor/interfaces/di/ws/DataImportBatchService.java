/*
 * Declares a web service with two operations, each returning a long. Both take the acting user's
 * id and a launchRecomputeValuation flag.
 */
package com.brabetor.interfaces.di.ws;

import com.brabetor.bfw.exception.BsmApplicationException;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface DataImportBatchService {
	/**
	 * formatId is a boxed Integer, so callers may send it as null, unlike userId.
	 */
	long launchDataImport(@WebParam(name = "formatId") Integer formatId, @WebParam(name = "specificFormatXml") String specificFormatXml, @WebParam(name = "launchRecomputeValuation") boolean launchRecomputeValuation, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	long reLaunchDataImport(@WebParam(name = "diFormatId") Integer diFormatId, @WebParam(name = "sessionId") Integer sessionid, @WebParam(name = "stepId") Integer stepId, @WebParam(name = "launchRecomputeValuation") boolean launchRecomputeValuation, @WebParam(name = "userId") int userId) throws BsmApplicationException;
}
