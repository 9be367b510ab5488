/*
 * Defines the purgeFIATreatment treatment type. Fields declared through one builder describe its
 * parameters. The static block then registers these against INSTANCE: a default functor keyed on
 * the portfolio link, a sequence preprocessor factory, signature 24 with its parameter mapping,
 * and a result cursor updater. createTreatmentMo builds a managed object filled in for that same
 * signature. Static initializers run in textual order, so the builder must come before every
 * field, and the registrations must come after the fields they reference.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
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
public class PurgeFIATreatmentType {
    /**
     * Passed to every FieldFactory.init call below, so all the fields are declared on this one
     * treatment type.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeFIATreatment"); //$NON-NLS-1$

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * The functor, the preprocessor and the cursor updater all read the portfolio from this field.
     */
    public static final LinkField       PORTFOLIO_ID    = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE); //$NON-NLS-1$,

    public static final DateField       BEGIN_DATE      = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate(); //$NON-NLS-1$

    public static final DateField       END_DATE        = FieldFactory.init(builder, "endDate", "END_DATE").asDate(); //$NON-NLS-1$

    public static final BooleanField    ONLY_ELEMENTARY = FieldFactory.init(builder, "onlyElementary", "ONLY_ELEMENTARY").asBoolean(); //$NON-NLS-1$

    /**
     * Held as a plain string rather than a link, and registered as the result-type parameter of
     * signature 24.
     */
    public static final StringField     RESULT_TYPE     = FieldFactory.init(builder, "resultType", "RESULT_TYPE").asString(); //$NON-NLS-1$

    /** Config. */
    public static final LinkField       CONFIG_ID       = FieldFactory.init(builder, "configId", "CONFIG_ID").asLink(TPortfConfigType.INSTANCE); //$NON-NLS-1$

    static {
        // Binds the default functor to the portfolio field, the PURGE_FIA_RESULTS right and the
        // matching treatment definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.PURGE_FIA_RESULTS,
                TreatmentDefinitionInstances.MO_PURGE_FIA_RESULTS));
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
        // Signature 24 maps each of the six fields to a treatment parameter. createTreatmentMo
        // writes the same number, so the two must change together.
        TreatmentsUtils.registerNewSignature(24, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(RESULT_TYPE, TreatmentParameterInstances.FIA_RESULT_MO).registerParam(CONFIG_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(ONLY_ELEMENTARY, TreatmentParameterInstances.ELEMENTARY_RESULTS_MO);
        // Cursors are recomputed for each result type the provider returns. Because of
        // byConfigWithAllConfigs, a null CONFIG_ID value means every configuration row.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID, new PurgeFIAResultTypeProvider()).byConfigWithAllConfigs(CONFIG_ID));
    }

    /**
     * Sets signature id 24 and all six parameters. ptfId and configId are primitive ints, so a
     * treatment built here always carries one concrete configuration, and the cursor updater
     * handles only that configuration.
     */
    public static ManagedObject createTreatmentMo(int ptfId, Date beginDate, Date endDate, int configId, String resultType, boolean onlyElementary) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 24)
                .set(PORTFOLIO_ID, ptfId)
                .set(CONFIG_ID, configId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(RESULT_TYPE, resultType)
                .set(ONLY_ELEMENTARY, onlyElementary)
                .getMo();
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
