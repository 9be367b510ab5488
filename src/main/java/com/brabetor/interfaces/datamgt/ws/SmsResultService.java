/*
 * Declares a SOAP endpoint that returns net value errors for a long treatmentResultId, either as a
 * List or as an OptimizedDataContainer.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.interfaces.datamgt.types.model.NetValueError;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface SmsResultService {

	List<NetValueError> selNetValueErrors(@WebParam(name = "treatmentResultId") long treatmentResultId) throws BsmApplicationException, BsmSystemException;
	/**
	 * Takes the same single key as selNetValueErrors but returns an OptimizedDataContainer. The
	 * two methods list their declared exceptions in opposite order.
	 */
	OptimizedDataContainer selNetValueErrorsInByteArray(@WebParam(name = "treatmentResultId") long treatmentResultId) throws BsmSystemException, BsmApplicationException;

}
