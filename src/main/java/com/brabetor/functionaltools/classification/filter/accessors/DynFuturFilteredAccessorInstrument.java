/*
 * Specialises the instrument accessor so dynamic typology algorithms never receive an index.
 * Subclasses still supply the instrument, date and portfolio, and the caller chooses whether field
 * reads are memoised.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepository;
import com.brabetor.treatments.TechnicalMessageHandler;

public abstract class DynFuturFilteredAccessorInstrument extends AbstractFilteredAccessorToInstrument {

	protected DynFuturFilteredAccessorInstrument(final Integer fatherPortfId, final Integer configId, final ManagerProvider managerProvider, final ServicesRepository servicesRepository,
			final DynamicTypologyRepository dynamicTypologyRepository, final TechnicalMessageHandler messageHandler, final boolean useCache) {
		super(managerProvider, servicesRepository, useCache, dynamicTypologyRepository, fatherPortfId, configId, messageHandler);
	}

	@Override
	public Integer getIndexId() {
		// A null index id makes the dynamic accessor pass no index object.
		return null;
	}

}
