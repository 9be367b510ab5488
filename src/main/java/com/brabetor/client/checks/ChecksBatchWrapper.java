/*
 * Starts check batches from the client. Each public method takes the parameters of one check and
 * wraps the matching call on a remote ChecksBatchService proxy in a lambda. It hands that lambda
 * to the shared BatchLauncher and returns the long that launch produces. getInstance creates a
 * single wrapper lazily, and its constructor obtains the service proxy once, so every launch
 * method on that instance reuses the same proxy and launcher. Callers need no setup beyond
 * getInstance, and any exception from the launcher or the service propagates as the declared
 * Exception.
 */
package com.brabetor.client.checks;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.checks.ws.ChecksBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class ChecksBatchWrapper {

	/**
	 * Set lazily by getInstance and stays null until its first call.
	 */
	private static ChecksBatchWrapper instance = null;

	/**
	 * Built once in the constructor and used by every launch method; the service calls run only
	 * when the launcher invokes the lambdas that hold them.
	 */
	private final ChecksBatchService checksBatchService;

	/**
	 * Taken from BatchLauncher's own getInstance when the wrapper is built, so every launch from
	 * this wrapper goes through that one launcher.
	 */
	private final BatchLauncher launcher = BatchLauncher.getInstance();

	public static ChecksBatchWrapper getInstance() {
		// The first null check lets calls made after creation return without taking the class
		// lock.
		if (instance == null) {
			synchronized (ChecksBatchWrapper.class) {
				// Checked again under the lock so that a thread which waited while another created
				// the wrapper does not build a second one.
				if (instance == null)
					instance = new ChecksBatchWrapper();
			}
		}
		return instance;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private ChecksBatchWrapper() {
		checksBatchService = ServiceProxyFactory.getProxyInstance(ChecksBatchService.class);
	}

	public long launchCheckFilteredIndexCoef(int indexId, Date beginDate, Date endDate, final int userId) throws Exception {
		// The service call sits inside a lambda instead of being made here, so it happens only
		// when the launcher runs it; the value returned is the launcher's result, not the
		// service's.
		return launcher.launch(()->checksBatchService.launchCheckFilteredIndexCoef(indexId, beginDate, endDate, userId));
	}

	public long checkClassificationForPortfolio(int ptfOrPtfLotId, int udSegmentId, boolean includeBenchmarkFromConfig,
			boolean saveOnlyError, boolean useHeadStockCharacteristics, Date beginDate, Date endDate, final int userId) throws Exception {
		// The wrapper always passes false for the extra argument before userId, so callers of this
		// overload cannot choose that flag.
		return launcher.launch(()->checksBatchService.checkClassificationForPortfolio(ptfOrPtfLotId, udSegmentId, includeBenchmarkFromConfig,
				saveOnlyError, useHeadStockCharacteristics, beginDate, endDate, false, userId));
	}

	/**
	 * This overload takes no segment id and no head-stock flag and calls the separate WithConfig
	 * service method, again with false fixed for the flag before userId.
	 */
	public long checkClassificationForPortfolio(int ptfOrPtfLotId, boolean includeBenchmarkFromConfig, boolean saveOnlyError,
			Date beginDate, Date endDate, final int userId) throws Exception {
		return launcher.launch(()->checksBatchService.checkClassificationForPortfolioWithConfig(ptfOrPtfLotId, includeBenchmarkFromConfig, saveOnlyError,
				beginDate, endDate, false, userId));
	}

	/**
	 * All parameters are final and captured unchanged by the lambda; unlike the portfolio
	 * variants, this call has no benchmark argument and no fixed flag.
	 */
	public long checkClassificationForIndex(final int indexId, final int udSegmentId, final boolean saveOnlyError,
			final boolean useHeadStockCharacteristics, final Date beginDate, final Date endDate, final int userId) throws Exception {
		return launcher.launch(()->checksBatchService.checkClassificationForIndex(indexId, udSegmentId, saveOnlyError,
				useHeadStockCharacteristics, beginDate, endDate, userId));
	}

	/**
	 * currencyOrLotId and isALot are forwarded as given; the wrapper does not check them against
	 * each other.
	 */
	public long launchMissingFxRates(final int currencyOrLotId, final boolean isALot, final Date beginDate,
			final Date endDate, final int calendarId, final int techUser) throws Exception {
		return launcher.launch(()->checksBatchService.launchMissingFxRates(currencyOrLotId, isALot,
				beginDate, endDate, calendarId, techUser));
	}

	/**
	 * The Gips methods from here on follow one pattern: their arguments go in the same order to
	 * the service method of the same name, with techUser last.
	 */
	public long launchGipsControlMissingData(final int treatmentType, final int entityId, final int entityTypeId,
			final Date beginDate, final Date endDate, final int techUser) throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsControlMissingData(treatmentType, entityId, entityTypeId, beginDate, endDate,
				techUser));
	}

	public long launchGipsControlMinMaxAccountSize(final int entityId, final int entityTypeId, final Date beginDate, final Date endDate, final int techUser) throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsControlMinMaxAccountSize(entityId,entityTypeId,beginDate,endDate,techUser));
	}

	public long launchGipsControlCompositeWithoutBenchmarkAssigned(final int entityId, final int entityTypeId, final Date beginDate, final Date endDate, final int referenceId, final int techUser)
			throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsControlCompositeWithoutBenchmarkAssigned(entityId,entityTypeId,beginDate,endDate,referenceId,techUser));
	}

	public long launchGipsControlPortfoliosAssociationsToComposite(final int entityId, final int entityTypeId, final Date beginDate, final Date endDate, final boolean includeNonFeePayingPortfolios, final int techUser)
			throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsControlPortfoliosAssociationsToComposite(entityId,entityTypeId,beginDate,endDate,includeNonFeePayingPortfolios,techUser));
	}

	public long launchGipsControlReturnsConsistency(final int treatmentType, final int entityId, final int entityTypeId,
			final Date beginDate, final Date endDate, final int compositeReturnSettingId, final int techUser)
			throws Exception {
		// compositeReturnSettingId is forwarded between the date range and techUser, matching the
		// order the service method takes.
		return launcher.launch(()->checksBatchService.launchGipsControlReturnsConsistency(treatmentType,entityId,entityTypeId,beginDate,endDate,compositeReturnSettingId,techUser));
	}
	
	public long launchGipsMissingCompositeBenchmarkValuations(final int entityId, final int entityTypeId,
			final Date beginDate, final Date endDate, final int referenceId, final int techUser)
			throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsMissingCompositeBenchmarkValuations(entityId,entityTypeId,beginDate,endDate,referenceId,techUser));
	}
	
	public long launchGipsMissingRates(final int treatmentType, final int entityId, final int entityTypeId,
			final Date beginDate, final Date endDate, final int techUser)
			throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsMissingRates(treatmentType,entityId,entityTypeId,beginDate,endDate,techUser));
	}
	
	public long launchGipsPortfoliosNotAssignedToFirm(final int entityId, final int entityTypeId,
			final Date beginDate, final Date endDate, final int techUser) throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsPortfoliosNotAssignedToFirm(entityId, entityTypeId, beginDate, endDate, techUser));
	}
	
	public long launchGipsPortfoliosWithSignificantCashFlow(final int entityId, final int entityTypeId,
			final Date beginDate, final Date endDate, final int techUser) throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsPortfoliosWithSignificantCashFlow(entityId, entityTypeId, beginDate, endDate, techUser));
	}
	
	public long launchGipsCompositesWithoutPortfolio(final int entityId, final int entityTypeId,
			final Date beginDate, final Date endDate, final int techUser) throws Exception {
		return launcher.launch(()->checksBatchService.launchGipsCompositesWithoutPortfolio(entityId, entityTypeId, beginDate, endDate, techUser));
	}
}
