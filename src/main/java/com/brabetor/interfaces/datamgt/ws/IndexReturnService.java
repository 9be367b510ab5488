/*
 * Provides search, create, update and delete of IndexPerformances records through a web service,
 * with every operation declaring ApplicationException. Search filters by index id, a from/to date
 * range and an activeReturnsOnly flag.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.drim.IndexPerformances;

import java.util.Date;
import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface IndexReturnService {

	/**
	 * All four filters are wrapper types, so a client may send any of them as null.
	 */
	List<IndexPerformances> searchIndexPerformances(@WebParam(name = "indexId") Integer indexId,
			@WebParam(name = "fromDate") Date fromDate, @WebParam(name = "toDate") Date toDate,
			@WebParam(name = "activeReturnsOnly") Boolean activeReturnsOnly) throws ApplicationException;

	/**
	 * Takes the same four filters as searchIndexPerformances but returns the result in an
	 * OptimizedDataContainer instead of a list.
	 */
	OptimizedDataContainer searchIndexPerformancesInByteArray(@WebParam(name = "indexId") Integer indexId,
			@WebParam(name = "fromDate") Date fromDate, @WebParam(name = "toDate") Date toDate,
			@WebParam(name = "activeReturnsOnly") Boolean activeReturnsOnly) throws ApplicationException;

	/**
	 * Delete reports its outcome only as a boolean, while create and update return an
	 * IndexPerformances object.
	 */
	boolean deleteIndexPerformances(@WebParam(name = "indexPerfs") IndexPerformances indexPerfs)
			throws ApplicationException;

	IndexPerformances createIndexPerformances(@WebParam(name = "indexPerfs") IndexPerformances indexPerfs)
			throws ApplicationException;

	IndexPerformances updateIndexPerformances(@WebParam(name = "indexPerfs") IndexPerformances indexPerfs)
			throws ApplicationException;

}
