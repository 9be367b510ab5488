/*
 * Declares a JAX-WS SOAP service contract with four launch operations. Each takes an id, an isLot
 * flag, dates and a userId, returns a long, and declares BsmSystemException and
 * BsmApplicationException. The @WebParam names are what the service exposes to callers, so
 * renaming one changes that contract even though the Java names can change freely.
 */
package com.brabetor.interfaces.risk.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface RiskBatchService {

	/**
	 * calculDate comes before beginDate here, the reverse of launchRiskAmpere, so callers must not
	 * assume one date order across operations. The boxed Integer and Date parameters can be null;
	 * the int and boolean ones cannot.
	 */
	public long launchRiskExAnte(
			@WebParam(name = "ptfId")  final Integer ptfId,
			@WebParam(name = "isLot")  boolean isLot,
			@WebParam(name = "portfConfigId")  final Integer portfConfigId,
			@WebParam(name = "calculDate")  final Date calculDate,
			@WebParam(name = "beginDate") Date beginDate, 
			@WebParam(name = "whatIfEnabled") boolean whatIfEnabled,
			@WebParam(name = "userId")  final int userId) throws BsmSystemException,BsmApplicationException;



	/**
	 * Unlike the other operations, isLot comes last and the id is a single primitive int named
	 * ptfIdOrptfLotId, so it cannot be null.
	 */
	public long launchRiskExPost(

			@WebParam(name = "ptfIdOrptfLotId")                final int ptfIdOrptfLotId,
			@WebParam(name = "startDate")                final Date startDate,
			@WebParam(name = "endDate")                final Date endDate,
			@WebParam(name = "periodId")                final Integer periodId,
			@WebParam(name = "calculationFrequencyStepId")                final Integer calculationFrequencyStepId,
			@WebParam(name = "userId")                final int userId,
			@WebParam(name = "isLot") 				final boolean isLot
	) throws BsmSystemException,BsmApplicationException;


	/**
	 * This is the only operation with a String parameter, and beginDate precedes calculDate.
	 */
	public long launchRiskAmpere(
			@WebParam(name = "entityId")           		final Integer entityId,
			@WebParam(name = "isLot")                    final boolean isLot,
			@WebParam(name = "configId")          		final Integer configId,
			@WebParam(name = "beginDate")                final Date beginDate,
			@WebParam(name = "calculDate")                final Date calculDate,
			@WebParam(name = "calculMethod")                final String calculMethod,
			@WebParam(name = "userId")                final int userId) throws BsmSystemException,BsmApplicationException;


	public long launchRiskExAnteMultiFactor(
			@WebParam(name = "entityId")           		final Integer entityId,
			@WebParam(name = "isLot")                    final boolean isLot,
			@WebParam(name = "configId")          		final Integer configId,
			@WebParam(name = "calculDate")                final Date calculDate,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "userId")                final int userId) throws BsmSystemException,BsmApplicationException;
}
