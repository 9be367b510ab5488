/*
 * Defines the equity-results purge treatment type. The static block builds the type and declares
 * its portfolio, date-range, elementary-only and config fields. It then registers a functor, a
 * pre-processor factory, signature 23 and a segmentable cursor updater, all of which reference
 * those fields. createTreatmentMo fills a treatment object for signature 23, and
 * PreProcessorFactory hands every launch to the all-portfolio pre-processor.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeEquityTreatmentType {

    private static final TreatmentTypeBuilder builder; 

    public static final TreatmentType INSTANCE;

    public final static LinkField PORTFOLIO_ID;

    public final static DateField BEGIN_DATE;

    public final static DateField END_DATE;

    public final static BooleanField ONLY_ELEMENTARY;

    public final static LinkField CONFIG_ID;

    static {
        // Must run before the FieldFactory.init calls, because each field is declared against this
        // builder.
        builder = new TreatmentTypeBuilder("purgeEquityTreatment");
        INSTANCE = builder.getTreatmentType();

        PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

        BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
        END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
        ONLY_ELEMENTARY = FieldFactory.init(builder, "onlyElementary", "ONLY_ELEMENTARY").asBoolean();
        CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").asLink(TPortfConfigType.INSTANCE);

        // Only the portfolio link is passed here, not a lot field. The functor checks the
        // PURGE_EQUITY_RESULTS right under the MO_PURGE_EQUITY_RESULTS definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, 
                TechUnitRightType.PURGE_EQUITY_RESULTS, TreatmentDefinitionInstances.MO_PURGE_EQUITY_RESULTS));
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
        // createTreatmentMo writes the same signature id, 23, so treatment objects it builds match
        // this registration.
        TreatmentsUtils.registerNewSignature(23, INSTANCE)
            .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
            .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
            .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
            .registerParam(CONFIG_ID, TreatmentParameterInstances.CONFIG_MO)
            .registerParam(ONLY_ELEMENTARY, TreatmentParameterInstances.ELEMENTARY_RESULTS_MO);

        // The updater is keyed on PORTFOLIO_ID and then narrowed by CONFIG_ID through
        // byConfigWithAllConfigs.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID, 0)
            .byConfigWithAllConfigs(CONFIG_ID));
    }

    /**
     * Takes primitive ids and a primitive flag, so none of these values can be null. The dates are
     * passed through as given.
     */
    public static ManagedObject createTreatmentMo(
            int ptfId, int configId, Date beginDate, Date endDate, boolean onlyElementary) {
        return  ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 23)
                .set(PORTFOLIO_ID, ptfId)
                .set(CONFIG_ID, configId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(ONLY_ELEMENTARY, onlyElementary)
                .getMo();
    }

    /**
     * Stateless. Every argument except treatmentMo and db is ignored.
     */
    private static class PreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
                TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector messageCollector) {
            // The same pre-processor is returned whatever the portfolio id in treatmentMo.
            return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
        }
    }
}
