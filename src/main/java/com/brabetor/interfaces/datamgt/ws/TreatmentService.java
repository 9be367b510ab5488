/*
 * Declares a SOAP endpoint that takes a List of String requests plus a rightReadOnly flag and
 * returns Result rows, either as a List or as an OptimizedDataContainer.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface TreatmentService {

	List<Result> executeSQLQuery(@WebParam(name = "req")List<String> req,@WebParam(name = "rightReadOnly") boolean rightReadOnly) throws ApplicationException;
	/**
	 * Takes exactly the same inputs as executeSQLQuery and differs only in returning an
	 * OptimizedDataContainer.
	 */
	OptimizedDataContainer executeSQLQueryInByteArray(@WebParam(name = "req") List<String> req,@WebParam(name = "rightReadOnly") boolean rightReadOnly) throws ApplicationException;
}
