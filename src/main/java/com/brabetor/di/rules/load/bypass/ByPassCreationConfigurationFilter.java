/*
 * Accepts a configuration link only when the portfolio manager reports a default configuration id
 * for the link's portfolio; the manager is looked up once and then consulted on each accept call.
 */
package com.brabetor.di.rules.load.bypass;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

/**
 * Filter accepting the configuration links whose portfolio has a default configuration.
 */
public class ByPassCreationConfigurationFilter implements MoFilter {
    private final PortfolioManager portfolioManager;

    public ByPassCreationConfigurationFilter(final ServicesRepository servicesRepository) {
        this.portfolioManager = servicesRepository.get(PortfolioManager.class);
    }

    @Override
    public boolean accept(final ManagedObject mo) {
        // A null default id rejects the link; any non-null id accepts it, whatever the link's
        // other values.
        return this.portfolioManager.getDefaultConfigId(mo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID)) != null;
    }

}
