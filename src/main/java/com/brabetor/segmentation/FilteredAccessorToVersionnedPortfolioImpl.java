/*
 * Gives the portfolio filters a portfolio id read through a caller-supplied accessor holder, plus
 * a fixed date. This lets the id come from any source rather than from a portfolio stream.
 */
package com.brabetor.segmentation;

import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessorToPortfolio;

import java.util.Date;

public class FilteredAccessorToVersionnedPortfolioImpl extends FilteredAccessorToPortfolio {
    private final GenericAccessorHolder<Integer> portfIdAccessor;
    private final Date date;

    public FilteredAccessorToVersionnedPortfolioImpl(GenericAccessorHolder<Integer> portfIdAccessor, Date date,
                                                     ServicesRepository servicesRepository) {
        super(servicesRepository.get(PortfolioManager.class));
        this.portfIdAccessor = portfIdAccessor;
        this.date = date;
    }

    @Override
    public Integer getPortfId() {
        // The accessor is fetched from the holder on each call, so it reflects whatever the holder
        // currently points to.
        return portfIdAccessor.getAccessor().get();
    }

    @Override
    public Date getDate() {
        return date;
    }
}
