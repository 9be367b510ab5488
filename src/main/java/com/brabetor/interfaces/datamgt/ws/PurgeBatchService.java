/*
 * Declares a SOAP endpoint with one launch method per purge kind, each returning a long. Each
 * method ends with an int user identifier, sent as userId or, in five composite-check methods, as
 * techUser. All but launchDIPurgeFromSession and launchImpactAnalysisDependencyPurger also take a
 * beginDate and endDate. Dates map to xs:dateTime on the wire. Callers must match the @WebParam
 * names exactly, because several differ from the Java parameter names or from their siblings only
 * by letter case.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface PurgeBatchService {

	/**
	 * The single String resultIdsString travels under the element name resultTypeName. This method
	 * and launchPurgeTotalReturn are the only two here that also declare BsmSystemException.
	 */
	long launchPurge(@WebParam(name = "ptfId") int ptfId,
			@WebParam(name = "configId") int configId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "resultTypeName") String resultIdsString,
			@WebParam(name = "onlyElementary") boolean onlyElementary,
			@WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

	/**
	 * purgeTotalReturn, purgeStatistics and purgeKiid are independent booleans, so a caller can
	 * send any combination of the three.
	 */
	long launchPurgeTotalReturn(@WebParam(name = "entityId") int entityId,@WebParam(name = "entityTypeId") int entityTypeId,@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate")	Date endDate,
			@WebParam(name = "purgeTotalReturn") boolean purgeTotalReturn,
			@WebParam(name = "purgeStatistics") boolean purgeStatistics,
			@WebParam(name = "purgeKiid") boolean purgeKiid,
			@WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;

	/**
	 * This method and launchWorkflowPurgeWithCode have the same shape, except that this one keys
	 * the process by an int id and the other by a String code.
	 */
	long launchWorkflowPurge(@WebParam(name = "processId") int processId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name  = "purgeExec") boolean purgeExec,
			@WebParam(name  = "purgeKPI") boolean purgeKPI, @WebParam(name  = "userId") int userId) throws BsmApplicationException;

	/**
	 * The element names purgeKpi and purgeExec differ in case from the purgeKPI used by
	 * launchWorkflowPurge. XML names are case-sensitive, so each method needs its own spelling.
	 */
	long launchWorkflowPurgeWithCode(@WebParam(name = "processCode") String processCode, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name  = "purgeExec") boolean purgeExec,
			@WebParam(name  = "purgeKpi") boolean purgeKpi, @WebParam(name  = "userId") int userId) throws BsmApplicationException;

	/**
	 * A String treatmentCode is paired with the isUserDefinedProcess flag. Unlike the workflow
	 * purges, this method has no purge-selection booleans.
	 */
	long launchPurgeTreatmentInfo(@WebParam(name = "treatmentCode") String treatmentCode, @WebParam(name = "isUserDefinedProcess") boolean isUserDefinedProcess,
			@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
			@WebParam(name  = "userId") int userId) throws BsmApplicationException;

	long launchInpectionPurge(@WebParam(name = "inspectionTypeId") int inspectionTypeId, @WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate")
			Date endDate, @WebParam(name  =  "userId") int userId) throws BsmApplicationException;

	/**
	 * treatmentDefId is an Integer, so it may be null, while entityTypeId and entityId are
	 * primitive ints and always carry a value.
	 */
	long launchChecksResultsPurge(@WebParam(name = "treatmentDefId") Integer treatmentDefId, @WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate")
			Date endDate, @WebParam(name  =  "userId") int userId) throws BsmApplicationException;

	/**
	 * Takes no date range: the purge is bounded only by the Integer sessionId. keepStats is the
	 * only option.
	 */
	long launchDIPurgeFromSession(@WebParam(name = "sessionId") Integer sessionId, @WebParam(name = "keepStats") boolean keepStats,
			@WebParam(name  =  "userId") int userId) throws BsmApplicationException;

	/**
	 * The date-range counterpart of launchDIPurgeFromSession. Here the key is an Integer stream,
	 * and the same keepStats flag is carried.
	 */
	long launchDIPurgeFromStream(@WebParam(name = "stream") Integer stream, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name  = "keepStats") boolean keepStats,
			@WebParam(name  =  "userId") int userId) throws BsmApplicationException;

	long launchPurgePortfolioReturns(@WebParam(name = "entityId") int entityId,
			@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "deleteAllResults") boolean deleteAllResults,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * This is the widest composite purge. onlyElementary, withChildren and deleteAll are three
	 * separate booleans sent alongside the date range.
	 */
	long launchPurgeCompositeResults(@WebParam(name = "entityId") int entityId,
			@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "onlyElementary") boolean onlyElementary,
			@WebParam(name = "withChildren") boolean withChildren,
			@WebParam(name = "deleteAll") boolean deleteAll, 
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * Unlike most entity purges, this method takes only entityId, with no entityTypeId.
	 */
	long launchPurgeAUM(@WebParam(name = "entityId") int entityId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "deleteAllResults") boolean deleteAllResults,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * The user id is the only input: no entity, date range or options are passed.
	 */
	long launchImpactAnalysisDependencyPurger(@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * This method and launchPurgeVolatilitySurface share the dataProviderId, date and user
	 * parameters. They differ only in the leading key, instrumentId here and currencyId there.
	 */
	long launchPurgeVolatilityDuration(@WebParam(name = "instrumentId") int instrumentId,
			@WebParam(name = "dataProviderId") int dataProviderId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchPurgeVolatilitySurface(@WebParam(name = "currencyId") int currencyId,
			@WebParam(name = "dataProviderId") int dataProviderId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchPurgeCrossHoldings(@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "entityId") int entityId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "deleteAllResults") boolean deleteAllResults,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * genericRuleId and templateId are Integer, so either may be null. The other ids are primitive
	 * ints.
	 */
	long launchPurgeFIADataControl(@WebParam(name = "ptfId") int ptfId,
			@WebParam(name = "configId") int configId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "genericRuleId") Integer genericRuleId,
			@WebParam(name = "templateId") Integer templateId,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * In this method and the next four, the entity type is sent as entityTypeid with a lowercase
	 * "id". From launchCompositeChecksMissingCompositeBenchmarkValuationsPurge on, the element is
	 * entityTypeId.
	 */
	long launchCompositeChecksMissingResultsPurge(@WebParam(name = "checkTypeId") int checkTypeId,
			@WebParam(name = "entityTypeid") int entityTypeId, @WebParam(name = "entityId") int entityId,
			@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchCompositeChecksReturnsConsistencyResultsPurge(@WebParam(name = "checkTypeId") int checkTypeId,
			@WebParam(name = "entityTypeid") int entityTypeId, @WebParam(name = "entityId") int entityId,
			@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchCompositeChecksMinMaxAccountSizeResultsPurge(@WebParam(name = "entityTypeid") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchCompositeChecksWithoutBenchmarkAssignedResultsPurge(@WebParam(name = "entityTypeid") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchCompositeChecksPortfoliosAssociationsCompositeResultsPurge(@WebParam(name = "entityTypeid") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * In this method and the next four, the user identifier is sent under the element name
	 * techUser instead of userId.
	 */
	long launchCompositeChecksMissingCompositeBenchmarkValuationsPurge(@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser) throws BsmApplicationException;

	long launchCompositeChecksMissingRatesPurge(@WebParam(name = "checkTypeId") int checkTypeId,
			@WebParam(name = "entityTypeId") int entityTypeId, @WebParam(name = "entityId") int entityId,
			@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
			@WebParam(name = "techUser") int techUser) throws BsmApplicationException;

	long launchCompositeChecksPortfoliosNotAssignedToFirmPurge(@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser) throws BsmApplicationException;

	long launchCompositeChecksPortfoliosWithSignificantCashFlowPurge(@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser) throws BsmApplicationException;

	long launchCompositeChecksCompositesWithoutPortfolioPurge(@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "entityId") int entityId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "techUser") int techUser) throws BsmApplicationException;

	/**
	 * This method and launchPurgeInstrumentCheckWithCode take the same date range and user. The
	 * template is given as an int id here and as a String code there.
	 */
	long launchPurgeInstrumentCheck(@WebParam(name = "templateId") int templateId,
			@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchPurgeInstrumentCheckWithCode(@WebParam(name = "templateCode") String templateCode,
			@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * periodIds is an int array, and allPeriods, periodLotId and configId are sent alongside it.
	 * periodLotId is an Integer and may be null. monthEndIncluded and yearEndIncluded are two
	 * further independent flags.
	 */
	long launchPurgeChainLinkRepositoryResults(@WebParam(name = "entityId") int entityId,
			@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "periodIds") int[] periodIds,
			@WebParam(name = "allPeriods") boolean allPeriods,
			@WebParam(name = "periodLotId") Integer periodLotId,
			@WebParam(name = "configId") int configId,
			@WebParam(name = "monthEndIncluded") boolean monthEndIncluded,
			@WebParam(name = "yearEndIncluded") boolean yearEndIncluded,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	long launchPurgePortfolioDecomposedPerformancesResults(int entityId, Date beginDate, Date endDate, int userId) throws BsmApplicationException;

	long launchPurgeCalendarDays(String instrument, Date beginDate, Date endDate, boolean deleteAllDays, int userId) throws BsmApplicationException;
}
