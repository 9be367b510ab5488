/*
 * Declares a SOAP endpoint that returns AbstractTypology lists, each also offered as an
 * OptimizedDataContainer. One pair is keyed by a class name String and the other by an array of
 * codes, and both take an ISO code String.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.commons.AbstractTypology;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface TypologyService {

	/**
	 * The typology is selected by its class name as a String, not by a typed parameter.
	 */
	List<AbstractTypology> getAllTypologiesWithLg(@WebParam(name = "typologyClassName") String typologyClassName,
			@WebParam(name = "isoCode") String isoCode) throws ApplicationException;
	OptimizedDataContainer getAllTypologiesWithLgInByteArray(@WebParam(name = "typologyClassName") String typologyClassName,
			@WebParam(name = "isoCode") String isoCode) throws ApplicationException;
	
	/**
	 * The code array goes on the wire as strings and the ISO code as iso_code. Clients must use
	 * these names here, while the getAllTypologiesWithLg pair uses isoCode.
	 */
	List<AbstractTypology> getTypologies(@WebParam(name = "strings") String[] codeTypology,
			@WebParam(name = "iso_code") String isoCode) throws ApplicationException;
	OptimizedDataContainer getTypologiesInByteArray(@WebParam(name = "strings") String[] codeTypology,
			@WebParam(name = "iso_code") String isoCode) throws ApplicationException;
}
