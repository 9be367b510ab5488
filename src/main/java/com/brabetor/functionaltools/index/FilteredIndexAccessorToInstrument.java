/*
 * Adapts FilteredIndexMoStream to FilteredAccessorToInstrument: the instrument id and date it
 * exposes are read from the stream's current weighting row, so code reading this accessor sees the
 * row the stream is positioned on. The superclass receives null for its first two arguments and a
 * dynamic typology repository built from the same manager provider and services. All three getters
 * read that current row.
 */
package com.brabetor.functionaltools.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessorToInstrument;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepositoryBuilder;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

class FilteredIndexAccessorToInstrument extends FilteredAccessorToInstrument {

    private final FilteredIndexMoStream indexWeightinsStream;

    FilteredIndexAccessorToInstrument(FilteredIndexMoStream indexWeightingsStream, ManagerProvider managerProvider, ServicesRepository servicesRepository) {
        super(null, null, managerProvider, servicesRepository, TechnicalMessageHandler.DEFAULT,
                DynamicTypologyRepositoryBuilder.init(managerProvider, servicesRepository).get());
        this.indexWeightinsStream = indexWeightingsStream;
    }

    @Override
    public Integer getInstrId() {
        // The current row is null until the stream's first successful next(), so these getters
        // need the stream to be positioned first.
        ManagedObject mo = indexWeightinsStream.getCurrentIndexWeightingMo();
        return mo.get(IndexWeightingsType.INSTRUMENT_ID);
    }

    @Override
    public Date getDate() {
        ManagedObject mo = indexWeightinsStream.getCurrentIndexWeightingMo();
        return mo.get(IndexWeightingsType.IDXW_DATE);
    }

    public ManagedObject getIndexWeightingMo() {
        return indexWeightinsStream.getCurrentIndexWeightingMo();
    }

}
