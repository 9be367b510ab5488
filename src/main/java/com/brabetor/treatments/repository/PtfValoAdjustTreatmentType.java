/*
 * Declares the portfolio valuation adjustment treatment. It is launched either for one portfolio
 * under signature 85 or for a portfolio lot under signature 86, each with a begin and end date. At
 * class load it registers a default functor keyed on the portfolio and lot links, category 3, a
 * sequence pre-processor factory and both signatures. The public createTreatmentMo picks the
 * signature from isLot and nulls the unused link. Before a sequence runs, the pre-processor either
 * resolves a non-default lot for the treatment's period or falls back to the all-portfolio
 * processor.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PtfValoAdjustTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PtfValoAdjustTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * The factory methods below set exactly one of these two links and leave the other null.
     */
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    
    static {
        TreatmentsUtils.registerFunctor(INSTANCE,
                new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.PTF_VALO_ADJUST, TreatmentDefinitionInstances.MO_PTF_VALUATION_ADJUSTMENT));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_PTF_VALUATION_ADJUSTMENT, 3);
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PtfValoAdjustPreProcessFactory());
        // Each signature binds only its own link field plus the two dates, matching what the
        // corresponding factory method fills.
        TreatmentsUtils.registerNewSignature(86, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerNewSignature(85, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    /**
     * For example, entityId 42 with isLot true gives signature 86, lot 42 and no portfolio; with
     * isLot false it gives signature 85, portfolio 42 and no lot.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if(isLot) {
            return createTreatmentLotMo(entityId, beginDate, endDate);
        } else {
            return createTreatmentMo(entityId, beginDate, endDate);
        }
    }

    /**
     * The (Integer) cast gives the null a type, so the call resolves to a single set overload.
     */
    private static ManagedObject createTreatmentMo(int portfId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 85)
                .set(PORTFOLIO_ID, portfId)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    private  static ManagedObject createTreatmentLotMo(int lotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 86)
                .set(PORTFOLIO_LOT_ID, lotId)
                .set(PORTFOLIO_ID,(Integer) null)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Picks the pre-processor per treatment object, based on its lot link.
     */
    private static class PtfValoAdjustPreProcessFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            final Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            // Both a null lot (the portfolio signature) and the default lot id take the
            // all-portfolio branch.
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                // The lambda captures the treatment object and lot id and runs only when the
                // pre-processor invokes it. A null end date is replaced by the current time at
                // that moment, so an open period ends at resolution time.
                final PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> {
                    final java.util.Date endDate = (treatmentMo.get(END_DATE) != null) ?
                            treatmentMo.get(END_DATE) : new java.util.Date();
                    return service
                            .resolveForPeriod(portfLotId, treatmentMo.get(BEGIN_DATE), endDate, userId);
                };
                // Passes signature 85 together with both link fields, alongside the lot resolver.
                return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 85, resolverStrategy, servicesRepository, db);
            } else {
                return AllPortfolioPreProcessor.createForAttribUsedWithoutAggregated(PORTFOLIO_ID, db);
            }
        }
    }
}
