/*
 * Sets up a treatment type parameterised by portfolio, configuration, begin date and end date, and
 * registers its behaviour with TreatmentsUtils during class initialization. The registrations are
 * a default functor keyed on the portfolio field, a sequence pre-processor factory, signature 162
 * and a cursor updater. createTreatmentMo builds managed objects of this type with signature 162,
 * matching the registered signature, and the Period overload simply unpacks its dates into the
 * date overload.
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
import com.brabetor.treatments.repository.attrib.SegmentableResultCursorUpdater;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeRiskExAnteTreatmentType {
    /**
     * Must precede INSTANCE and the field constants, since Java initializes static fields in
     * textual order and each of them uses this builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeRiskExAnteTreatment");

    public static final TreatmentType INSTANCE =builder.getTreatmentType();

    /**
     * Passed to the functor, the signature, the cursor updater and the pre-processor, tying all of
     * them to the same portfolio parameter.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").asLink(TPortfConfigType.INSTANCE);

    static {
        // Runs once, after all static fields are assigned, so INSTANCE and the four fields are
        // ready when handed over.
        TreatmentsUtils.registerFunctor(INSTANCE,new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.PURGE_RISK_EX_ANTE, TreatmentDefinitionInstances.MO_PURGE_RISK_EX_ANTE) );
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
        // The chain registers portfolio, config, begin date and end date under id 162;
        // createTreatmentMo must write the same id.
        TreatmentsUtils.registerNewSignature(162, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO).registerParam(CONFIG_ID, TreatmentParameterInstances.CONFIG_MO).registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        // The cursor updater works on the portfolio field with the number 6 and is refined by the
        // configuration field via byConfigWithAllConfigs.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID, 6).byConfigWithAllConfigs(CONFIG_ID));
    }

    /**
     * No validation of ids or of begin preceding end happens here. For example, ptfId 8 and
     * configId 1 give signature 162, portfolio 8, config 1 and both dates unchanged.
     */
    public static ManagedObject createTreatmentMo(int ptfId, int configId, Date beginDate, Date endDate) {
       return  ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(),162).set(PORTFOLIO_ID, ptfId).set(CONFIG_ID, configId).set(BEGIN_DATE, beginDate)
               .set(END_DATE, endDate).getMo();
    }

    /**
     * Delegates field by field; passing a null period raises NullPointerException immediately.
     */
    public static ManagedObject createTreatmentMo(int ptfId, int configId, Period period) {
        return createTreatmentMo(ptfId, configId, period.getBeginDate(),  period.getEndDate());
    }

    /**
     * Holds no fields, so the one instance registered above keeps nothing between runs.
     */
    private static class PreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
                                           TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            // Every argument except db is ignored, and each invocation returns a new pre-processor
            // bound to PORTFOLIO_ID.
            return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
        }
    }
}
