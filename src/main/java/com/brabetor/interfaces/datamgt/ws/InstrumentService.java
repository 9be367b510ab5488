/*
 * Declares a javax.jws SOAP endpoint for reading instrument data. One read takes a date, and two
 * return every version: one as a List, one as an OptimizedDataContainer. Each @WebParam name is
 * the XML element a client must send.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.interfaces.datamgt.types.model.AssimilationAudit;
import com.brabetor.interfaces.datamgt.types.model.Instrument;

import java.util.Date;
import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface InstrumentService {

	Instrument getAttrInstrumentByDate(@WebParam(name = "insId") int insId, @WebParam(name = "date") Date date) throws BsmSystemException;
	List<Instrument> getAllInstrumentVersions(@WebParam(name = "insId") int insId) throws BsmSystemException;
	OptimizedDataContainer getAllInstrumentVersionsInByteArray(@WebParam(name = "insId") int insId) throws BsmApplicationException, BsmSystemException;
	/**
	 * All four keys are Integer rather than int, so a Java caller may pass null for any of them.
	 */
	AssimilationAudit getAssimilationAudit(@WebParam(name = "insId") Integer insId, @WebParam(name = "entityType") Integer entityType, @WebParam(name = "entityId") Integer entityId, @WebParam(name = "indexId") Integer indexId) throws BsmSystemException;
	/**
	 * The element name here is instrId, not the insId used by the other three methods.
	 */
	Integer getInstrumentCurrency(@WebParam(name = "instrId") Integer instrId) throws BsmSystemException,BsmApplicationException;

}
