/*
 * Client-side singleton that sends FIA batch requests to the remote FIABatchService through the
 * shared BatchLauncher. The private constructor gets the service proxy once. Each launch method
 * wraps the matching service call in a lambda and hands it to the launcher. The launcher then
 * decides when and how that call runs.
 */
package com.brabetor.client.fia;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.Option;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.interfaces.fia.ws.FIABatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class FIABatchWrapper {

	private final FIABatchService fiaBatchService;

	private final BatchLauncher launcher = BatchLauncher.getInstance();

	/**
	 * Created lazily by getInstance.
	 */
	private static FIABatchWrapper instance = null;

	/**
	 * The second null check, made while holding the class lock, stops two threads that both saw
	 * null from each building an instance.
	 */
	public static FIABatchWrapper getInstance() {
		if (instance == null) {
			synchronized (FIABatchWrapper.class) {
				if (instance == null) {
					instance = new FIABatchWrapper();
				}
			}
		}
		return instance;
	}

	private FIABatchWrapper() {
		fiaBatchService = ServiceProxyFactory.getProxyInstance(FIABatchService.class);
	}

	public void launchVolatilityEffect(Date beginDate, Date endDate, int userId) throws Exception {
		// The lambda captures the arguments but does not call the service yet. fiaBatchService
		// runs only when the launcher invokes it, and any exception from launch reaches the
		// caller.
		launcher.launch(() -> fiaBatchService.launchVolatilityEffect(beginDate, endDate, userId));
	}

	public void launchAttributionSingleDate(SelectedEntities selectedEntities, CalculationPeriods periods,
			SingleDate singleDate, Option option, int userId) throws Exception {
		// Same pattern as the volatility launch, with a single valuation date.
		launcher.launch(() -> fiaBatchService.launchAttributionSingleDate(selectedEntities, periods, singleDate, option,
				userId));
	}

	public void launchAttributionMultiDates(SelectedEntities selectedEntities, CalculationPeriods periods,
			MultiDates multiDates, Option option, int userId) throws Exception {
		// Same pattern again, with MultiDates instead of SingleDate.
		launcher.launch(() -> fiaBatchService.launchAttributionMultiDates(selectedEntities, periods, multiDates, option,
				userId));
	}
}
