/*
 * Applies each dynamic typology factory held in a repository to a segmentable for a given date.
 * create builds a ManagerProvider from a database and a services repository, builds the repository
 * from that provider, and wraps the repository in the engine.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.model.segmentation.Segmentable;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public class DynamicTypologyEngine {

    private final DynamicTypologyRepository repository;

    public static DynamicTypologyEngine create(Db db, ServicesRepository servicesRepository) {
        // The provider is built with -1, a PeriodImpl whose start and end are both null, and a
        // technical context using the default message handler.
        ManagerProvider managerProvider = ManagerProvider.initialise(-1,  new PeriodImpl(null, null), TechnicalContext.init(servicesRepository, db, TechnicalMessageHandler.DEFAULT));
        DynamicTypologyRepository dynTypoRepository = DynamicTypologyRepositoryBuilder.init(managerProvider, servicesRepository).get();

        return new DynamicTypologyEngine(dynTypoRepository);
    }

    /**
     * Instances are only made through create.
     */
    private DynamicTypologyEngine(DynamicTypologyRepository repository) {
        this.repository = repository;
    }

    public void updateSegmentable(Segmentable segmentable, Date date) {
        // A null segmentable is ignored without error. Otherwise the factories run in the order
        // the repository returns them.
        if(segmentable != null) {
            repository.getDynamicTypologyFactories()
                    .forEach(factory -> factory.apply(segmentable, date));
        }
    }
}
