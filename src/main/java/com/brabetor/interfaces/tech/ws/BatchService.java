/*
 * Declares a JAX-WS SOAP service for launching batch treatments and querying their executions.
 * Both launch methods return a long execution id, which is the value the status, return code and
 * result queries take back. Every list-returning method names its result element values and wraps
 * the response in the same ListWrapper class.
 */
package com.brabetor.interfaces.tech.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.ResponseWrapper;

@WebService
public interface BatchService {

	/**
	 * Selects the treatment definition by numeric id and passes its values as one opaque byte
	 * array.
	 */
	long launchAdditionnalProcess(@WebParam(name = "treatmentDefId") int treatmentDefId, @WebParam(name = "values") byte[] values, @WebParam(name = "userId") int userId)
			throws BsmApplicationException;

	/**
	 * Same launch, but the definition is chosen by code and the values arrive as separate strings.
	 */
	long launchAdditionnalProcessFromCode(@WebParam(name = "treatmentDefCode") String treatmentDefCode, @WebParam(name = "values") String[] values,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	int getStatus(@WebParam(name = "execId") long execId) throws BsmSystemException, BsmApplicationException;

	@WebResult(name = "values")
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	List<Integer> getStatuses(@WebParam(name = "execIds") List<Long> execIds) throws BsmSystemException, BsmApplicationException;

	int getReturnCode(@WebParam(name = "execId") long execId) throws BsmSystemException, BsmApplicationException;

	@WebResult(name = "values")
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	List<String> getTreatmentResults(@WebParam(name = "execId") long execId, @WebParam(name = "printMessageInfo") boolean printMessageInfo,
			@WebParam(name = "printMessageWarning") boolean printMessageWarning, @WebParam(name = "printMessageError") boolean printMessageError)
					throws BsmSystemException, BsmApplicationException;

	@WebResult(name = "values")
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	List<Integer> getReturnCodes(@WebParam(name = "execIds") List<Long> execIds) throws BsmSystemException, BsmApplicationException;

	void initPersistence() throws BsmSystemException, BsmApplicationException;

	String getPublicVersion();

	String getServerVersion();

	String getDatabaseVersion();

}
