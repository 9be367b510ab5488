/*
 * Instrument accessor with memoised field reads and no portfolio or index: both ids are null, so
 * dynamic algorithms get neither object and override lookups see a null portfolio id.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepository;
import com.brabetor.treatments.TechnicalMessageHandler;

public abstract class FilteredAccessorToInstrument extends AbstractFilteredAccessorToInstrument {

	protected FilteredAccessorToInstrument(final Integer fatherPortfId, final Integer configId, final ManagerProvider managerProvider, final ServicesRepository servicesRepository, final TechnicalMessageHandler messageHandler,
			final DynamicTypologyRepository dynamicTypologyRepository) {
		// Caching is always on here, unlike the dynamic variant, where the caller chooses.
		super(managerProvider, servicesRepository, true, dynamicTypologyRepository, fatherPortfId, configId, messageHandler);
	}

	@Override
	public Integer getPortfolioId() {
		return null;
	}

	@Override
	public Integer getIndexId() {
		return null;
	}

}
