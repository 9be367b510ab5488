/*
 * Defines the purgeIRRTreatment treatment type from fields declared on one builder. The static
 * block registers against INSTANCE a default functor keyed on the portfolio link, a sequence
 * preprocessor factory and signature 395 with four parameters. The createTreatmentMo overloads
 * build a managed object for that signature, either from explicit dates or from a Period.
 * Declaration order matters because static initializers run top to bottom.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.Period;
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
public class PurgeIRRTreatmentType {

    /**
     * Every field below is declared through this builder, so it must stay the first static field.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeIRRTreatment"); //$NON-NLS-1$

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField       PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE); //$NON-NLS-1$,

    public static final DateField       BEGIN_DATE   = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate(); //$NON-NLS-1$

    public static final DateField       END_DATE     = FieldFactory.init(builder, "endDate", "END_DATE").asDate(); //$NON-NLS-1$

    /** Config. */
    public static final LinkField   CONFIG_ID    = FieldFactory.init(builder, "configId", "CONFIG_ID").asLink(TPortfConfigType.INSTANCE); //$NON-NLS-1$

    static {
        // Binds the default functor to the portfolio field, the PURGE_IRR_RESULTS right and the
        // matching treatment definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.PURGE_IRR_RESULTS,
                TreatmentDefinitionInstances.MO_PURGE_IRR));
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
        // Signature 395 maps the portfolio, the two dates and the config to treatment parameters.
        // createTreatmentMo writes the same number, so the two must change together.
        TreatmentsUtils.registerNewSignature(395, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(CONFIG_ID, TreatmentParameterInstances.CONFIG_MO);
    }

    /**
     * Sets signature id 395 and the four parameters. The date arguments are passed through as
     * given.
     */
    public static ManagedObject createTreatmentMo(int ptfId, Date beginDate, Date endDate, int configId) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 395).set(PORTFOLIO_ID, ptfId).set(CONFIG_ID, configId).set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate).getMo();
    }

    /**
     * The argument order differs from the other overload (configId comes before the period). The
     * period must be non-null, because its begin and end dates are read before delegating.
     */
    public static ManagedObject createTreatmentMo(int ptfId, int configId, Period period) {
        return createTreatmentMo(ptfId, period.getBeginDate(), period.getEndDate(), configId);
    }

    /**
     * Uses only db from its arguments and returns the portfolio preprocessor built on
     * PORTFOLIO_ID.
     */
    private static class PreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
                TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
        }
    }

}
