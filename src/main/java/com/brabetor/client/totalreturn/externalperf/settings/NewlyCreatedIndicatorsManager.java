/*
 * Tracks indicator ids that stay listed without associations and notifies registered listeners
 * when those ids change.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.core.mo.ManagedObject;

interface NewlyCreatedIndicatorsManager {

	void createIndicator(Integer indicatorId);

	void removeIndicator(Integer indicatorId);

	boolean isNewlyCreated(ManagedObject indicatorMo);

	void addListener(Listener listener);
}
