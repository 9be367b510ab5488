/*
 * Defines a treatment type that purges FIA data control results for a portfolio under a
 * configuration and date range, limited to either one generic rule or one template. Static field
 * initializers build the treatment type and its six fields first. The static block then registers
 * a functor keyed on PORTFOLIO_ID and two signatures that share portfolio, configuration and dates
 * but differ in their last parameter. It also registers a pre-processor factory. createTreatmentMo
 * chooses signature 392 with TEMPLATE_ID when isTemplate is true, otherwise 393 with
 * GENERIC_RULE_ID. The same ruleOrTemplateId lands in whichever slot is chosen.
 */
package com.brabetor.treatments.repository.checks.purge;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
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

/**
 * Treatment to purge FIA data control for portfolios
 */
@Processes
public class PurgeFIADataControlTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeFIADataControlTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    /**
     * The field is declared non-nullable with a default of -1. createTreatmentMo still passes
     * configId straight to set, whatever the caller supplies.
     */
    public static final LinkField CONFIGURATION_ID = FieldFactory.init(builder, "configurationId", "CONFIGURATION_ID")
            .setDefaultValue(-1).setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);

    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    public static final LinkField GENERIC_RULE_ID = FieldFactory.init(builder, "genericRuleId", "GENERIC_RULE_ID").asLink(DataControlGenericRuleType.INSTANCE);

    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").asLink(DataControlTemplateType.INSTANCE);

    static {
        // The functor gets only PORTFOLIO_ID as its target link, and this type declares no lot
        // field.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.LAUNCH_PURGE_FIA_DATA_CONTROL, TreatmentDefinitionInstances.MO_PURGE_FIA_DATA_CONTROL));
        // Signature 393 ends with the generic rule parameter.
        // createPortfolioWithGenericRuleTreatmentMo must stamp this same id.
        TreatmentsUtils.registerNewSignature(393, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(GENERIC_RULE_ID, TreatmentParameterInstances.DATA_CONTROL_GENERIC_RULE_MO);

        // Signature 392 ends with the template parameter and is the one used when isTemplate is
        // true.
        TreatmentsUtils.registerNewSignature(392, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(TEMPLATE_ID, TreatmentParameterInstances.DATA_CONTROL_TEMPLATE_MO);

        // The registered factory ignores the treatment MO it is given, so the pre-processor is
        // built the same way whichever portfolio, rule or template the MO names.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());

    }

    /**
     * All ids are boxed Integer, so a null argument reaches the builder unchanged. Example:
     * createTreatmentMo(12, 3, 8, begin, end, true) gives signature 392 with PORTFOLIO_ID 12,
     * CONFIGURATION_ID 3 and TEMPLATE_ID 8. With false, the 8 goes to GENERIC_RULE_ID under
     * signature 393.
     */
    public static ManagedObject createTreatmentMo(Integer entityId, Integer configId, Integer ruleOrTemplateId, Date beginDate, Date endDate,
            boolean isTemplate) {
        if(isTemplate) {
            return createPortfolioWithTemplateTreatmentMo(entityId, configId, beginDate, endDate, ruleOrTemplateId);
        }
        else {
            return createPortfolioWithGenericRuleTreatmentMo(entityId, configId, beginDate, endDate, ruleOrTemplateId);
        }
    }

    /**
     * TEMPLATE_ID is left unset here rather than explicitly nulled, so only the generic rule link
     * names the scope.
     */
    private static ManagedObject createPortfolioWithGenericRuleTreatmentMo(Integer ptfId, Integer configId, Date beginDate, Date endDate, Integer genericRuleId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 393)
                .set(PORTFOLIO_ID, ptfId)
                .set(CONFIGURATION_ID, configId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(GENERIC_RULE_ID, genericRuleId)
                .getMo();
    }

    /**
     * GENERIC_RULE_ID is left unset, so only the template link names the scope of this purge.
     */
    private static ManagedObject createPortfolioWithTemplateTreatmentMo(Integer ptfId, Integer configId, Date beginDate, Date endDate, Integer templateId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 392)
                .set(PORTFOLIO_ID, ptfId)
                .set(CONFIGURATION_ID, configId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(TEMPLATE_ID, templateId)
                .getMo();
    }

    /**
     * Builds the pre-processor from PORTFOLIO_ID and the database handle alone. Every other
     * argument of create plays no part.
     */
    private static class PreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
                TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector messageCollector) {
            return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
        }
    }
}
