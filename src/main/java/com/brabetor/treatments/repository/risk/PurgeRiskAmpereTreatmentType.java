/*
 * Declares a treatment type with four parameters and registers it with the treatments framework
 * when the class is initialized. The parameters are a portfolio link, a configuration link, and a
 * begin and an end date. The static block registers a default functor keyed on the portfolio
 * field, a pre-processor factory and signature 22001. The createTreatmentMo methods build managed
 * objects of this type stamped with that same signature id.
 */
package com.brabetor.treatments.repository.risk;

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
public class PurgeRiskAmpereTreatmentType {
    /**
     * Static initializers run in textual order, so this builder must be declared before INSTANCE
     * and the fields, which all read it.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeRiskAmpereTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Key field of the treatment: the same field goes to the functor, the signature and the
     * pre-processor.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").asLink(TPortfConfigType.INSTANCE);

    static {
        // Runs once, on class initialization, after every static field above is assigned, so none
        // of the arguments here is null.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.PURGE_RISK_AMPERE, TreatmentDefinitionInstances.MO_PURGE_RISK_AMPERE));
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
        // Parameters are chained as portfolio, config, begin date, end date. The 22001 here must
        // equal the signature id written by createTreatmentMo.
        TreatmentsUtils.registerNewSignature(22001, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO).registerParam(CONFIG_ID, TreatmentParameterInstances.CONFIG_MO).registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    /**
     * No checks are made here on the ids or on the date order. For example, ptfId 12 and configId
     * 3 give an object with signature 22001, portfolio 12, config 3 and the two dates as passed.
     */
    public static ManagedObject createTreatmentMo(int ptfId, int configId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 22001).set(PORTFOLIO_ID, ptfId).set(CONFIG_ID, configId)
                .set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
    }

    /**
     * Delegates to the date overload; a null period throws NullPointerException before any object
     * is built.
     */
    public static ManagedObject createTreatmentMo(int ptfId, int configId, Period period) {
        return createTreatmentMo(ptfId, configId, period.getBeginDate(), period.getEndDate());
    }

    private static class PreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
                TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            // Only db is used; every other argument is ignored, and each call builds a new
            // pre-processor bound to PORTFOLIO_ID.
            return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
        }
    }

}
