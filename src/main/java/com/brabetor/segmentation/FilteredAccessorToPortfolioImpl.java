/*
 * Gives the segmentation filters the portfolio id of the stream's current row and a fixed
 * classification date, backed by the PortfolioManager from the services repository.
 */
package com.brabetor.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessorToPortfolio;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.List;

public class FilteredAccessorToPortfolioImpl extends FilteredAccessorToPortfolio {

    private final MoStreamFromMos moStream;
    private final Date classificationDate;

    public FilteredAccessorToPortfolioImpl(MoStreamFromMos moStream, Date classificationDate, List<Field> fields, boolean preLoadPortfolios, ServicesRepository servicesRepository) {
        super(servicesRepository.get(PortfolioManager.class));
        this.moStream = moStream;
        this.classificationDate = classificationDate;

        // When requested, the manager preloads portfolios for the given fields before any filter
        // runs.
        if (preLoadPortfolios) {
            portfolioManager.preLoadPortfolios(fields);
        }
    }

    @Override
    public Integer getPortfId() {
        // Read from the stream on each call, so the value follows the stream's current position.
        return moStream.get(PortfolioType.ID).get();
    }

    @Override
    public Date getDate() {
        return classificationDate;
    }
}
