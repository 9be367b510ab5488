/*
 * Gives the segmentation filters the share id and portfolio id of the stream's current share-class
 * row, plus a fixed classification date, backed by the PortfolioManager from the services
 * repository.
 */
package com.brabetor.segmentation;

import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessorToShare;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;

public class FilteredAccessorToShareImpl extends FilteredAccessorToShare {

    private final MoStreamFromMos moStream;
    private final Date classificationDate;

    public FilteredAccessorToShareImpl(MoStreamFromMos moStream, Date classificationDate, ServicesRepository servicesRepository) {
        super(servicesRepository.get(PortfolioManager.class));
        this.moStream = moStream;
        this.classificationDate = classificationDate;
    }

    @Override
    public Integer getPortfShareId() {
        // Read from the stream on each call, so the value follows the stream's current row.
        return moStream.get(PortfolioShareClassType.PORTF_SHARE_ID).get();
    }

    @Override
    public Integer getPortfId() {
        // Taken from the same row as the share id, so the two always belong together.
        return moStream.get(PortfolioShareClassType.PORTF_ID).get();
    }

    @Override
    public Date getDate() {
        return classificationDate;
    }
}
