/*
 * Builds a CarveOutSegmentationLimiter for a portfolio and benchmark link. The FIA and EQA entry
 * points take the same path. A ManagerProvider is initialised from the link's source id, the
 * period and a technical context built from the repository, the database and the message handler.
 * An anonymous context then hands these to the limiter, and closing that context closes the
 * provider.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public class SegmentationLimiterFactory {
    /**
     * Gives the same result as createForEQA, because both delegate with identical arguments.
     */
    public static SegmentationLimiter createForFIA(final ManagedObject attrLinkPtfBenchMo, final Date beginDate,
            final Date endDate, Integer portfId, final TechnicalMessageHandler messageHandler, final Db db,
            final ServicesRepository servicesRepository) {
        return createCarveOutSegmentationLimiter(beginDate, endDate, portfId, attrLinkPtfBenchMo, messageHandler, db,
                servicesRepository);
    }

    public static SegmentationLimiter createForEQA(final ManagedObject attrLinkPtfBenchMo, final Date beginDate,
            final Date endDate, Integer portfId, final TechnicalMessageHandler messageHandler, final Db db,
            final ServicesRepository servicesRepository) {
        return createCarveOutSegmentationLimiter(beginDate, endDate, portfId, attrLinkPtfBenchMo, messageHandler, db,
                servicesRepository);
    }

    private static SegmentationLimiter createCarveOutSegmentationLimiter(final Date beginDate, final Date endDate,
            Integer portfId, final ManagedObject attrLinkPtfBenchMo, final TechnicalMessageHandler messageHandler,
            final Db db, final ServicesRepository servicesRepository) {
        // Built eagerly here and shared through the context. Its lifetime ends when the context's
        // close is called.
        final ManagerProvider managerProvider = ManagerProvider.initialise(
                attrLinkPtfBenchMo.get(ATTRLinkAttrPtfBenchType.SOURCE_ID),
                new PeriodImpl(beginDate, endDate),
                TechnicalContext.init(servicesRepository, db, messageHandler));

        // The context captures the arguments, so every getter returns the values given to the
        // factory call.
        CarveOutSegmentationLimiter.CarveOutContext context = new CarveOutSegmentationLimiter.CarveOutContext() {
            @Override
            public Integer getSegmentationId() {
                // Read from the link object on each call, so a change to that object after
                // creation is seen here.
                return attrLinkPtfBenchMo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID);
            }

            @Override
            public Date getBeginDate() {
                return beginDate;
            }

            @Override
            public Date getEndDate() {
                return endDate;
            }

            @Override
            public TechnicalMessageHandler getMessageHandler() {
                return messageHandler;
            }

            @Override
            public Db getDb() {
                return db;
            }

            @Override
            public ManagerProvider getManagerProvider() {
                return managerProvider;
            }

            @Override
            public ServicesRepository getServicesRepository() {
                return servicesRepository;
            }

            // The only resource this context owns is the ManagerProvider created above.
            @Override
            public void close() {
                managerProvider.close();
            }
        };
        // The portfolio config id is read from the link once, at creation time, unlike the segment
        // id in the context.
        return new CarveOutSegmentationLimiter(portfId,
                attrLinkPtfBenchMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID), context);
    }
}
