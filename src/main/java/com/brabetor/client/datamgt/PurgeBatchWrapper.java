/*
 * Wraps every purge operation of the remote purge service in a task handed to the shared batch
 * launcher. A lazily created singleton holds the launcher and a service proxy, both obtained once
 * in the constructor. Each method captures its arguments in a lambda that calls the proxy only
 * when the launcher runs it. Some methods return the long that launch returns and others drop it.
 * Several shortcuts fix the result type name to one result type's name and pass false for
 * onlyElementary.
 */
package com.brabetor.client.datamgt;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.datamgt.ws.PurgeBatchService;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownResultType;
import com.brabetor.metamodel.results.AttrskAmpereType;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class PurgeBatchWrapper {

	/**
	 * Set on the first call to getInstance and then handed to every later caller.
	 */
	private static PurgeBatchWrapper instance = null;

	/**
	 * The outer null test skips the lock once the instance exists. The inner test stops a second
	 * thread that passed the outer test at the same time from building another instance.
	 */
	public static PurgeBatchWrapper getInstance() {
		if (instance == null) {
			synchronized (PurgeBatchWrapper.class) {
				if (instance == null) {

					instance = new PurgeBatchWrapper();
				}
			}
		}
		return instance;
	}

	/**
	 * Proxy built by ServiceProxyFactory for the service interface; every purge call goes through
	 * it.
	 */
	private final PurgeBatchService purgeBatchService;
	/**
	 * Shared launcher that receives each purge lambda built below.
	 */
	private final BatchLauncher launcher;

	private PurgeBatchWrapper() {
		launcher = BatchLauncher.getInstance();
		purgeBatchService = ServiceProxyFactory.getProxyInstance(PurgeBatchService.class);
	}

	/**
	 * The lambda holds the arguments as given, including the same Date references, and calls the
	 * service only when the launcher invokes it. The long returned is whatever launch returns.
	 */
	public long launchPurge(int ptfId, int configId, Date beginDate, Date endDate, String resultTypeName, boolean onlyElementary,
			int userId) throws Exception {
		return launcher.launch(() -> purgeBatchService.launchPurge(ptfId, configId, beginDate, endDate, resultTypeName, onlyElementary, userId));
	}

	/**
	 * Same call as the overload above with onlyElementary forced to false; the value from launch
	 * is discarded.
	 */
	public void launchPurge(int ptfId, int configId, Date beginDate, Date endDate, String resultTypeName, int userId) throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurge(ptfId, configId, beginDate, endDate, resultTypeName, false, userId));
	}

	public void launchPurgeTotalReturn(int entityId, int entityTypeId, Date beginDate, Date endDate,
			boolean purgeTotalReturn, boolean purgeStatistics, boolean purgeKiid, int userId) throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurgeTotalReturn(entityId, entityTypeId, beginDate, endDate,
				purgeTotalReturn, purgeStatistics, purgeKiid, userId));
	}

	/**
	 * Passes -1 as configId, while the other result-type shortcuts forward the caller's configId.
	 */
	public void launchPurgeAssetBreakdownOnPtf(int ptfId, Date beginDate, Date endDate, int userId)
			throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurge(ptfId, -1, beginDate, endDate,
				AssetBreakdownResultType.INSTANCE.getName(), false, userId));
	}

	/**
	 * The result type name comes from the ex-post indicator type's singleton, so callers cannot
	 * pass an arbitrary name here.
	 */
	public void launchPurgeRiskExPost(int ptfId, int configId, Date beginDate, Date endDate, int userId)
			throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurge(ptfId, configId, beginDate, endDate,
				AttrskExpostIndicType.INSTANCE.getName(), false, userId));
	}

	/**
	 * Same pattern, with the name taken from the ex-ante indicator type.
	 */
	public void launchPurgeRiskExAnte(int ptfId, int configId, Date beginDate, Date endDate, int userId)
			throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurge(ptfId, configId, beginDate, endDate,
				AttrskExanteIndicType.INSTANCE.getName(), false, userId));
	}

	/**
	 * Same pattern, with the name taken from AttrskAmpereType.
	 */
	public void launchPurgeRiskAmpere(int ptfId, int configId, Date beginDate, Date endDate, int userId)
			throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurge(ptfId, configId, beginDate, endDate,
				AttrskAmpereType.INSTANCE.getName(), false, userId));
	}

	/**
	 * Same pattern, with the name taken from the multi-factor risk result type.
	 */
	public void launchPurgeRiskExAnteMultiFactor(int ptfId, int configId, Date beginDate, Date endDate, int userId)
			throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurge(ptfId, configId, beginDate, endDate,
				RiskMultiFactorResultType.INSTANCE.getName(), false, userId));
	}

	public void launchInpectionPurge(int inspectionTypeId, int entityTypeId, int entityId, Date beginDate,
			Date endDate, int userId) throws Exception {
		launcher.launch(() -> purgeBatchService.launchInpectionPurge(inspectionTypeId, entityTypeId, entityId,
				beginDate, endDate, userId));
	}

	public void launchChecksResultsPurge(int treatmentDefId, int entityTypeId, int entityId, Date beginDate, Date endDate, int userId)
			throws Exception {
		launcher.launch(() -> purgeBatchService.launchChecksResultsPurge(treatmentDefId, entityTypeId, entityId,
				beginDate, endDate, userId));
	}

	public long launchWorkflowPurge(int processId, Date beginDate, Date endDate, boolean purgeExec, boolean purgeKPI, int userId) throws Exception {
		return launcher.launch(() -> purgeBatchService.launchWorkflowPurge(processId, 
				beginDate, endDate,purgeExec, purgeKPI, userId));
	}
	
	/**
	 * Overload selected by its parameter list: (Integer, boolean, int) targets the session variant
	 * and returns the value from launch.
	 */
	public long launchDIPurge(Integer sessionId, boolean keepStats, int userId) throws Exception {
		return launcher.launch(() -> purgeBatchService.launchDIPurgeFromSession(sessionId, keepStats, userId));
	}

	/**
	 * Stream variant with a date range; unlike the session overload it returns nothing, even
	 * though it also calls launch.
	 */
	public void launchDIPurge(Integer streamId, Date beginDate, Date endDate, boolean keepStats
			, int userId) throws Exception {

		launcher.launch(() -> purgeBatchService.launchDIPurgeFromStream(streamId, beginDate, endDate, keepStats, userId));
	}

	/**
	 * Returns the value from launch; deleteAllResults is forwarded unchanged.
	 */
	public long launchPurgePortfolioReturns(int entityId, int entityTypeId, Date beginDate, Date endDate, boolean deleteAllResults, int userId)
			throws Exception {
		
		return launcher.launch(() -> purgeBatchService.launchPurgePortfolioReturns(entityId, entityTypeId, beginDate, endDate, deleteAllResults, userId));
	}

	public long launchPurgeCompositeResults(int entityId, int entityTypeId, Date beginDate, Date endDate, boolean onlyElementary, boolean withChildren, boolean deleteAllResults,
			int userId) throws Exception {
		return launcher.launch(() -> purgeBatchService.launchPurgeCompositeResults(entityId, entityTypeId, beginDate, endDate, onlyElementary, withChildren, deleteAllResults,  userId));
	}

	public long launchPurgeAUM(int entityId, Date beginDate, Date endDate, boolean deleteAllResults, int userId)
			throws Exception {
		return launcher.launch(() -> purgeBatchService.launchPurgeAUM(entityId, beginDate, endDate, deleteAllResults, userId));
	}

	/**
	 * Treatment purges are keyed by a String code, not a numeric id.
	 */
	public long launchPurgeTreatmentInfo(String code, boolean isUserDefinedProcess, Date beginDate, Date endDate, int userId)
			throws Exception {
		return launcher.launch(() -> purgeBatchService.launchPurgeTreatmentInfo(code, isUserDefinedProcess, beginDate, endDate, userId));
	}
	
	public void launchPurgeVolatilityDuration (int instrumentId, int dataProviderId, Date beginDate, Date endDate, int userId) throws Exception  {
		launcher.launch(() -> purgeBatchService.launchPurgeVolatilityDuration(instrumentId, dataProviderId, beginDate, endDate, userId));
	}

	public void launchPurgeVolatilitySurface (int currencyId, int dataProviderId, Date beginDate, Date endDate, int userId) throws Exception  {
		launcher.launch(() -> purgeBatchService.launchPurgeVolatilitySurface(currencyId, dataProviderId, beginDate, endDate, userId));
	}

	public void launchPurgeCrossHoldings( int entityTypeId, int entityId, Date beginDate, Date endDate, boolean deleteAllResults, int userId) throws Exception  {
		launcher.launch(() -> purgeBatchService.launchPurgeCrossHoldings(entityTypeId, entityId, beginDate, endDate, deleteAllResults, userId));
	}

	/**
	 * genericRuleId and templateId stay boxed and reach the service unchanged, so null values are
	 * passed on as they are.
	 */
	public void launchPurgeFIADataControl(int ptfId, int configId, Date beginDate, Date endDate, Integer genericRuleId,
			Integer templateId, int userId) throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurgeFIADataControl(ptfId, configId, beginDate, endDate, genericRuleId, templateId, userId));
	}

	public void launchPurgeInstrumentCheck(int templateId, Date beginDate, Date endDate, int userId) throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurgeInstrumentCheck(templateId, beginDate, endDate, userId));
	}

	public void launchPurgePortfolioDecomposedPerformances(int portfolioId, Date beginDate, Date endDate, int userId) throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurgePortfolioDecomposedPerformancesResults(portfolioId, beginDate, endDate, userId));		
	}

	public void launchPurgeCalendarDays(String calendarCode, Date beginDate, Date endDate, boolean purgeHolidayCalendars, int userId) throws Exception {
		launcher.launch(() -> purgeBatchService.launchPurgeCalendarDays(calendarCode, beginDate, endDate, purgeHolidayCalendars, userId));
		
	}

}
