/*
 * Each operation starts a named data-management process from parameters sent by a client; all
 * return a long except launchDTimeGeneration, which returns an int. The WebParam names, not the
 * Java parameter names, become the SOAP message elements, so renaming one changes what clients
 * must send. Most operations declare both BsmSystemException and BsmApplicationException, but the
 * three curve generation operations and launchAssimilation declare only BsmApplicationException.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Webservice interface for launching data mgt related processes
 * 
 */
@WebService
public interface DataMgtBatchService {
	
	/**
	 * The date range is named infDate and supDate here, in launchIntegrationOSTVLBase100 and in
	 * launchPtfValoAdjust, while other operations use beginDate/endDate or fromDate/toDate;
	 * clients must match each operation's exact names.
	 */
	long launchIntegrationCash(@WebParam(name = "integrTreatment") int integrTreatment, @WebParam(name = "ptfId") int ptfId, @WebParam(name = "infDate") Date infDate, @WebParam(name = "supDate") Date supDate, @WebParam(name = "userId") int userId, @WebParam(name = "isALot") boolean isALot) throws BsmSystemException, BsmApplicationException;
	
	long launchIntegrationOSTVLBase100(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId, @WebParam(name = "infDate") Date infDate, @WebParam(name = "supDate") Date supDate, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;
	
	/**
	 * Takes no date range at all, only the entity, its type and the user.
	 */
	long launchBackfill(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;
	
	long launchPtfValoAdjust(@WebParam(name = "ptfId") int ptfId, @WebParam(name = "infDate") Date infDate, @WebParam(name = "supDate") Date supDate, @WebParam(name = "userId") int userId, @WebParam(name = "isALot") boolean isALot) throws BsmSystemException, BsmApplicationException;
	
	long launchIntegrationFutur(@WebParam(name = "ptfId") int ptfId, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "isALot") boolean isALot, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;
	
	long launchPriceRevaluationPreparation(@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;
	
	long launchBenchmarkValorization(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId, @WebParam(name = "isALot") boolean isALot) throws BsmSystemException, BsmApplicationException;

    /**
     * Four booleans choose the scope and sources to process; mixedSourceIds is an int array, which
     * JAX-WS sends as repeated mixedSourceIds elements, one per id.
     */
    long launchIntegrationInfocentre(@WebParam(name = "userId") int userId,
                                     @WebParam(name = "onlyCreateNewInstruments") boolean onlyCreateNewInstruments,
                                     @WebParam(name = "scopeModifiedOnly") boolean scopeModifiedOnly,
                                     @WebParam(name = "processPrimarySources") boolean processPrimarySources,
                                     @WebParam(name = "processAllMixedSources") boolean processAllMixedSources,
                                     @WebParam(name = "mixedSourceIds") int[] mixedSourceIds) throws BsmSystemException, BsmApplicationException;
    
    long launchInstrExternalCodesUpdater(@WebParam(name = "instrumentId") int instrumentId, @WebParam(name = "useRecopyDate") boolean useRecopyDate, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;
    
    /**
     * The lot flag is spelled isLot here and in launchAssimilation but isALot in the other
     * operations, so clients must use the spelling of each operation.
     */
    long launchIntegrationIndexCoef(@WebParam(name = "indexId") int indexId, @WebParam(name = "isLot") boolean isLot, @WebParam(name = "indexClassIds") int[] indexClassIds, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

	/**
	 * curveTypeIds has no WebParam, so its element takes the JAX-WS default name for its position
	 * (arg0) rather than curveTypeIds, unlike the other three parameters.
	 */
	long launchCurveGenerationOnCurveType(int[] curveTypeIds, @WebParam(name = "fromDate") Date fromDate,
                                          @WebParam(name = "toDate") Date toDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchCurveGenerationOnLotCurves(@WebParam(name = "entityId") int entityId,
                                          @WebParam(name = "fromDate") Date fromDate,
                                          @WebParam(name = "toDate") Date toDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

    long launchCurveGenerationOnCurve(@WebParam(name = "entityId") int entityId, @WebParam(name = "fromDate") Date fromDate,
                                      @WebParam(name = "toDate") Date toDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * The Integer parameters can arrive as null when a client omits them, while the primitive
	 * userId and flags always carry a value (false or 0 if absent).
	 */
	long launchAssimilation(@WebParam(name = "instrSourceId") Integer instrSourceId,
							@WebParam(name = "instrTargetId") Integer instrTargetId, @WebParam(name = "entityId") Integer entityId,
							@WebParam(name = "isLot") boolean isLot, @WebParam(name = "assimilIndex") boolean assimilIndex,
							@WebParam(name = "indexId") Integer indexId, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchLinkedFundValuation(@WebParam(name = "linkedFundId") int linkedFundId,
								   @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
								   @WebParam(name = "isALot") boolean isALot,
								   @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

    long launchDoubleCounting(@WebParam(name = "entityTypeId") int entityTypeId,
								   @WebParam(name = "entityId") int entityId,
								   @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
								   @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

	/**
	 * The indicator entity types are passed as an int array, sent as one repeated element per id.
	 */
	long launchMixedSourcesAnalyticsGeneration(@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "selectedIndicatorEntityTypeIds") int[] selectedIndicatorEntityTypeIds, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

    long launchHoldingsSimulation(@WebParam(name = "ptfId") int ptfId, @WebParam(name = "calculDate") Date calculDate, @WebParam(name = "isALot") boolean isALot, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

    /**
     * The only operation whose target is a String code rather than a numeric id; remakeCalculation
     * and acceptGap are two independent flags.
     */
    long launchCalendarGeneration(@WebParam(name = "calendarCode") String calendarCode, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "remakeCalculation") boolean remakeCalculation, @WebParam(name = "acceptGap") boolean acceptGap, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

	/**
	 * Unlike every other operation, endDate is an int rather than a Date, so clients send a number
	 * under that name, and the result is an int.
	 */
	int launchDTimeGeneration(@WebParam(name = "endDate") int endDate) throws BsmSystemException, BsmApplicationException;

	
}
