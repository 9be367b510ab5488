/*
 * Declares a JAX-WS web service of check operations, each of which takes ids, flags and dates and
 * returns a long. Every parameter is published under the name in its WebParam annotation, so those
 * names form the wire contract that clients bind to, not the Java parameter names. The declared
 * checked exceptions become faults of each operation. Every operation declares
 * BsmApplicationException, and all except launchCheckFilteredIndexCoef and the three
 * checkClassification operations also declare BsmSystemException.
 */
package com.brabetor.interfaces.checks.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface ChecksBatchService {

    /**
     * int and boolean parameters are primitives and cannot be null, so a client can only express
     * "no value" for them through a number or flag the service gives a meaning to. Only the Date
     * parameters can be null.
     */
    long launchControl(@WebParam(name = "ptfId") int ptfId, @WebParam(name = "isALot") boolean isALot, @WebParam(name = "startDate") Date startDate,
            @WebParam(name = "endDate") Date endDate, @WebParam(name = "treatmentId") int treatmentId, @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Declares only BsmApplicationException, so BsmSystemException is not part of this operation's
     * fault contract; adding it would change the published interface.
     */
    long launchCheckFilteredIndexCoef(@WebParam(name = "indexId") int indexId, @WebParam(name = "beginDate") Date beginDate,
            @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

    /**
     * The three booleans next to each other share one type, so a Java caller that swaps
     * includeBenchmarkFromConfiguration, saveOnlyError and useHeadStockCharacteristics still
     * compiles.
     */
    long checkClassificationForPortfolio(@WebParam(name = "ptfOrPtfLotId") int ptfOrPtfLotId, @WebParam(name = "udSegmentId") int udSegmentId,
            @WebParam(name = "includeBenchmarkFromConfiguration") boolean includeBenchmarkFromConfiguration,
            @WebParam(name = "saveOnlyError") boolean saveOnlyError, @WebParam(name = "useHeadStockCharacteristics") boolean useHeadStockCharacteristics,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "userId") int userId) throws BsmApplicationException;

    /**
     * Same parameters as checkClassificationForPortfolio without udSegmentId and
     * useHeadStockCharacteristics; the remaining element names are identical.
     */
    long checkClassificationForPortfolioWithConfig(@WebParam(name = "ptfOrPtfLotId") int ptfOrPtfLotId,
            @WebParam(name = "includeBenchmarkFromConfiguration") boolean includeBenchmarkFromConfiguration,
            @WebParam(name = "saveOnlyError") boolean saveOnlyError, @WebParam(name = "beginDate") Date beginDate,
            @WebParam(name = "endDate") Date endDate, @WebParam(name = "isALot") boolean isALot, @WebParam(name = "userId") int userId)
            throws BsmApplicationException;

    /**
     * Unlike the two portfolio variants, this operation has no isALot flag and no
     * includeBenchmarkFromConfiguration flag.
     */
    long checkClassificationForIndex(@WebParam(name = "indexId") int indexId, @WebParam(name = "udSegmentId") int udSegmentId,
            @WebParam(name = "saveOnlyError") boolean saveOnlyError, @WebParam(name = "useHeadStockCharacteristics") boolean useHeadStockCharacteristics,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId)
            throws BsmApplicationException;

    /**
     * The launchMissing operations use startDate and userId as element names, while most Gips
     * operations use beginDate and techUser. A client must send the names of the exact operation
     * it calls.
     */
    long launchMissingHoldings(@WebParam(name = "ptfOrPtfLotId") int ptfOrPtfLotId, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "startDate") Date startDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    long launchMissingPortfolioNavs(@WebParam(name = "ptfOrPtfLotId") int ptfOrPtfLotId, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "startDate") Date startDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    long launchMissingIndexConstituents(@WebParam(name = "indexOrIndexLotId") int indexOrIndexLotId, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "startDate") Date startDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    long launchMissingIndexLevels(@WebParam(name = "indexOrIndexLotId") int indexOrIndexLotId, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "startDate") Date startDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    long launchMissingBenchConstituents(@WebParam(name = "benchOrBenchLotId") int benchOrBenchLotId, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "startDate") Date startDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    /**
     * ruleOrTemplateId and isATemplate are separate elements and nothing in the signature ties
     * them together, so a caller has to send a matching pair.
     */
    long launchFIADataControl(@WebParam(name = "ptfOrPtfLotId") int ptfOrPtfLotId, @WebParam(name = "configId") int configId,
            @WebParam(name = "ruleOrTemplateId") int ruleOrTemplateId, @WebParam(name = "beginDate") Date beginDate,
            @WebParam(name = "endDate") Date endDate, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "isATemplate") boolean isATemplate, @WebParam(name = "techUser") int techUser)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Only three operations start with treatmentType: this one,
     * launchGipsControlReturnsConsistency and launchGipsMissingRates.
     */
    long launchGipsControlMissingData(@WebParam(name = "treatmentType") int treatmentType, @WebParam(name = "entityId") int entityId,
            @WebParam(name = "entityTypeId") int entityTypeId, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "techUser") int techUser) throws BsmSystemException, BsmApplicationException;


    long launchGipsControlMinMaxAccountSize(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser)
            throws BsmSystemException, BsmApplicationException;

    /**
     * referenceId is a primitive int, so it is always present in the call;
     * launchGipsMissingCompositeBenchmarkValuations takes the same parameter in the same position.
     */
    long launchGipsControlCompositeWithoutBenchmarkAssigned(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "referenceId") int referenceId, @WebParam(name = "techUser") int techUser) throws BsmSystemException, BsmApplicationException;

    /**
     * includeNonFeePayingPortfolios sits between the date range and techUser; it is the only flag
     * among the Gips operations.
     */
    long launchGipsControlPortfoliosAssociationsToComposite(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "includeNonFeePayingPortfolios") boolean includeNonFeePayingPortfolios, @WebParam(name = "techUser") int techUser)
            throws BsmSystemException, BsmApplicationException;

    /**
     * compositeReturnSettingId is a primitive int that comes after the date range, so this
     * operation has one more required value than launchGipsControlMissingData.
     */
    long launchGipsControlReturnsConsistency(@WebParam(name = "treatmentType") int treatmentType, @WebParam(name = "entityId") int entityId,
            @WebParam(name = "entityTypeId") int entityTypeId, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "compositeReturnSettingId") int compositeReturnSettingId, @WebParam(name = "techUser") int techUser)
            throws BsmSystemException, BsmApplicationException;


    long launchGipsMissingCompositeBenchmarkValuations(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "referenceId") int referenceId,
            @WebParam(name = "techUser") int techUser) throws BsmSystemException, BsmApplicationException;

    long launchGipsMissingRates(@WebParam(name = "treatmentType") int treatmentType, @WebParam(name = "entityId") int entityId,
            @WebParam(name = "entityTypeId") int entityTypeId, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "techUser") int techUser) throws BsmSystemException, BsmApplicationException;

    long launchGipsPortfoliosNotAssignedToFirm(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser)
            throws BsmSystemException, BsmApplicationException;


    long launchGipsPortfoliosWithSignificantCashFlow(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser)
            throws BsmSystemException, BsmApplicationException;

    long launchGipsCompositesWithoutPortfolio(@WebParam(name = "entityId") int entityId, @WebParam(name = "entityTypeId") int entityTypeId,
            @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser)
            throws BsmSystemException, BsmApplicationException;

    /**
     * The only operation with a calendarId parameter, which sits between the date range and
     * userId.
     */
    long launchMissingFxRates(@WebParam(name = "currencyOrCurrencyLotId") int currencyOrCurrencyLotId, @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "startDate") Date startDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "calendarId") int calendarId,
            @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

    /**
     * The int array lets one call cover several template ids, and the single calculDate takes the
     * place of a date range.
     */
    long launchInstrumentDataChecks(@WebParam(name = "templateIds") int[] templateIds, @WebParam(name = "calculDate") Date calculDate, @WebParam(name =
			"userId") int userId) throws BsmSystemException, BsmApplicationException;

	/**
	 * Takes one templateId but many instrumentIds, the reverse of launchInstrumentDataChecks, with
	 * the same calculDate and userId elements.
	 */
	long launchInstrumentDataChecksForInstruments(@WebParam(name = "templateId") int templateId, @WebParam(name = "instrumentIds") int[] instrumentIds,
			@WebParam(name = "calculDate") Date calculDate, @WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;
}
