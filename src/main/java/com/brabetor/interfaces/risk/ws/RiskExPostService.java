/*
 * Declares a JAX-WS service contract with two read operations that take the same ptfId, configId,
 * periodId and endDate inputs. One returns a List of ATRSKExPostIndic and the other an
 * OptimizedDataContainer.
 */
package com.brabetor.interfaces.risk.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.attr.ATRSKExPostIndic;

import java.util.Date;
import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface RiskExPostService {
	
	public List<ATRSKExPostIndic> getRiskExPostIndic(

			@WebParam(name = "ptfId")
			final Integer ptfId, 
			@WebParam(name = "configId")
			final Integer configId, 
			@WebParam(name = "periodId")
			final Integer periodId, 
			@WebParam(name = "endDate")
			final Date dateFin) throws BsmSystemException,BsmApplicationException;

	/**
	 * Same four inputs as getRiskExPostIndic, but the result comes back as an
	 * OptimizedDataContainer instead of a typed list.
	 */
	public OptimizedDataContainer getRiskExPostIndicInByteArray(
			@WebParam(name = "ptfId") final Integer ptfId,
			@WebParam(name = "configId") final Integer configId,
			@WebParam(name = "periodId") final Integer periodId,
			@WebParam(name = "endDate") final Date dateFin) throws BsmSystemException, BsmApplicationException;
}
