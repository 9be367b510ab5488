/*
 * Lazily created singleton that forwards asset allocation launch requests to a remote batch
 * service proxy. Each request is wrapped in a lambda and handed to the shared BatchLauncher. The
 * single-date and multi-date launches differ only in the date argument they pass through.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.assetallocation.ws.AssetAllocationBatchService;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.wservices.ServiceProxyFactory;

public class AssetAllocationBatchWrapper {

	private final AssetAllocationBatchService assetAllocationBatchService;
	private final BatchLauncher launcher = BatchLauncher.getInstance();
	/**
	 * Assigned only inside the synchronized block of getInstance. The outer null check skips the
	 * lock once an instance exists.
	 */
	private static AssetAllocationBatchWrapper instance = null;

	public static AssetAllocationBatchWrapper getInstance() {
		if (instance == null) {
			synchronized (AssetAllocationBatchWrapper.class) {
				if (instance == null) {
					instance = new AssetAllocationBatchWrapper();
				}
			}
		}
		return instance;
	}

	private AssetAllocationBatchWrapper() {
		// The proxy is obtained once, here, and every later launch reuses it.
		assetAllocationBatchService = ServiceProxyFactory.getProxyInstance(AssetAllocationBatchService.class);
	}


	public void launchAssetAllocationSingleDate(SelectedEntities selectedEntities, SingleDate singleDate,
												boolean remakeCalculation, int userId) throws Exception {
		// The service call is not made here: it is passed as a lambda to the launcher, which
		// decides when and how it runs.
		launcher.launch(() -> assetAllocationBatchService.launchAssetAllocationSingleDate(selectedEntities, singleDate, remakeCalculation, userId));
	}

	public void launchAssetAllocationMultiDates(SelectedEntities selectedEntities, MultiDates multiDates,
												boolean remakeCalculation, int userId) throws Exception {
		launcher.launch(() -> assetAllocationBatchService.launchAssetAllocationMultiDates(selectedEntities, multiDates, remakeCalculation, userId));
	}
}
