/*
 * Declares a SOAP endpoint that lists ThirdParty records for an int techEntityId, either as a List
 * or as an OptimizedDataContainer, and declares ApplicationException.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.drim.ThirdParty;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface ThirdPartyService {

	List<ThirdParty> getThirdPartyList(@WebParam(name = "techEntityId") int techEntityId) throws ApplicationException;
	OptimizedDataContainer getThirdPartyListInByteArray(@WebParam(name = "techEntityId") int techEntityId) throws ApplicationException;


}
