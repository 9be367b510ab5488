/*
 * Defines the FIA data control treatment type. A builder named "fiaDataControlTreatment" declares
 * its fields, and a static block registers several things against the resulting INSTANCE: a
 * default functor keyed on portfolio or lot, four parameter signatures (388 to 391), a category
 * and a sequence pre-processor factory. createTreatmentMo picks one of four private builders from
 * its isLot and isTemplate flags, and each builder produces a ManagedObject stamped with the
 * matching signature id. When a sequence is prepared, PreProcessorFactory reads that object's lot
 * field and hands it to either a lot pre-processor or an all-portfolio pre-processor.
 */
package com.brabetor.treatments.repository.datacontrol;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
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
public class FIADataControlTreatmentType {

	/**
	 * Every field below registers through this one builder. Java runs static initializers in
	 * textual order, so all fields exist before the static block that refers to them runs.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("fiaDataControlTreatment");

	/**
	 * The treatment type that every signature, functor and created ManagedObject in this class
	 * refers to.
	 */
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * Portfolio scope, filled by signatures 388 and 390; signatures 389 and 391 use
	 * PORTFOLIO_LOT_ID instead.
	 */
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

	/**
	 * Declared with a default of -1 and with null not allowed; every create method passes configId
	 * through exactly as it was given.
	 */
	public static final LinkField CONFIGURATION_ID = FieldFactory.init(builder, "configurationId", "CONFIGURATION_ID").setDefaultValue(-1)
			.setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);

	/**
	 * Start and end of the period. Besides being signature parameters, both are read by the
	 * pre-processor's resolver strategy to resolve a lot for that period.
	 */
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	/**
	 * Not registered in any signature below, yet each private create method sets it to the same
	 * value, 117.
	 */
	public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE);

	/**
	 * The generic rule and template links are alternatives. Signatures 388 and 389 carry
	 * GENERIC_RULE_ID, signatures 390 and 391 carry TEMPLATE_ID, and createTreatmentMo fills only
	 * one of them from its shared genericRuleIdOrTemplateId argument.
	 */
	public static final LinkField GENERIC_RULE_ID = FieldFactory.init(builder, "genericRuleId", "GENERIC_RULE_ID")
			.asLink(DataControlGenericRuleType.INSTANCE);

	public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").asLink(DataControlTemplateType.INSTANCE);

	static {

		// functor
		TreatmentsUtils.registerFunctor(INSTANCE,
				new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_FIA_DATA_CONTROL, TreatmentDefinitionInstances.MO_FIA_DATA_CONTROL));

		// signatures
		TreatmentsUtils.registerNewSignature(388, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
				.registerParam(GENERIC_RULE_ID,TreatmentParameterInstances.DATA_CONTROL_GENERIC_RULE_MO);

		// Each signature pairs a scope field with a rule-or-template field. The ids 388 to 391 are
		// also hard-coded in the private create methods, which set the signature id field
		// directly, so the two places must stay in step.
		TreatmentsUtils.registerNewSignature(389, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
				.registerParam(GENERIC_RULE_ID, TreatmentParameterInstances.DATA_CONTROL_GENERIC_RULE_MO);

		TreatmentsUtils.registerNewSignature(390, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
				.registerParam(TEMPLATE_ID, TreatmentParameterInstances.DATA_CONTROL_TEMPLATE_MO);

		TreatmentsUtils.registerNewSignature(391, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
				.registerParam(TEMPLATE_ID, TreatmentParameterInstances.DATA_CONTROL_TEMPLATE_MO);

		// categories
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_FIA_DATA_CONTROL, 3);

		// preproc
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
	}

	/**
	 * Example: isLot true and isTemplate false routes to signature 389, storing ptfOrlotId as
	 * PORTFOLIO_LOT_ID and genericRuleIdOrTemplateId as GENERIC_RULE_ID. isLot false and
	 * isTemplate true gives 390, with the second id stored as TEMPLATE_ID. Both ids are boxed
	 * Integers passed on without checks.
	 */
	public static ManagedObject createTreatmentMo(Integer ptfOrlotId,
			Integer configId,
			Integer genericRuleIdOrTemplateId,
			Date startDate,
			Date endDate,
			boolean isLot, boolean isTemplate) {
		if (!isTemplate && isLot) {
			return createPortfolioLotWithGenericRuleTreatmentMo(ptfOrlotId, configId, startDate, endDate, genericRuleIdOrTemplateId);
		}
		else if (!isTemplate) {
			return createPortfolioWithGenericRuleTreatmentMo(ptfOrlotId, configId, startDate, endDate, genericRuleIdOrTemplateId);
		}
		else if (isLot) {
			return createPortfolioLotWithTemplateTreatmentMo(ptfOrlotId, configId, startDate, endDate, genericRuleIdOrTemplateId);
		}
		else {
			return createPortfolioWithTemplateTreatmentMo(ptfOrlotId, configId, startDate, endDate, genericRuleIdOrTemplateId);
		}

	}

	/**
	 * Each private builder sets the signature id, the fields that signature registers, and
	 * PERIOD_ID. The four builders differ only in the scope field and the rule-or-template field
	 * they write.
	 */
	private static ManagedObject createPortfolioWithGenericRuleTreatmentMo(Integer ptfId, Integer configId, Date beginDate, Date endDate, Integer dcGenericRuleId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 388)
				.set(PORTFOLIO_ID, ptfId)
				.set(CONFIGURATION_ID, configId)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate)
				.set(GENERIC_RULE_ID, dcGenericRuleId)
				.set(PERIOD_ID, 117)
				.getMo();
	}

	private static ManagedObject createPortfolioLotWithGenericRuleTreatmentMo(Integer lotId, Integer configId, Date beginDate, Date endDate, Integer dcGenericRuleId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 389)
				.set(PORTFOLIO_LOT_ID, lotId)
				.set(CONFIGURATION_ID, configId)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate)
				.set(GENERIC_RULE_ID, dcGenericRuleId)
				.set(PERIOD_ID, 117)
				.getMo();
	}

	private static ManagedObject createPortfolioWithTemplateTreatmentMo(Integer ptfId, Integer configId, Date beginDate, Date endDate, Integer templateId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 390)
				.set(PORTFOLIO_ID, ptfId)
				.set(CONFIGURATION_ID, configId)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate)
				.set(TEMPLATE_ID, templateId)
				.set(PERIOD_ID, 117)
				.getMo();
	}

	private static ManagedObject createPortfolioLotWithTemplateTreatmentMo(Integer lotId, Integer configId, Date beginDate, Date endDate, Integer templateId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 391)
				.set(PORTFOLIO_LOT_ID, lotId)
				.set(CONFIGURATION_ID, configId)
				.set(START_DATE, beginDate)
				.set(END_DATE, endDate)
				.set(TEMPLATE_ID, templateId)
				.set(PERIOD_ID, 117)
				.getMo();
	}

	/**
	 * Builds the pre-processor for each sequence of this treatment type. It picks the scope from
	 * the object's PORTFOLIO_LOT_ID alone, not from its signature id.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
				TaskFunctorFactoryRepository taskFunctorFactoryRepository,
				MessageCollector messageCollector) {
			Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
			// A null lot id, as in objects built for signatures 388 and 390, or the default lot id
			// both fall through to the all-portfolio branch. The null check runs first, so equals
			// only ever sees a non-null value.
			if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)){
				Integer signatureId = treatmentMo.get(INSTANCE.getSignatureIdField());
				// The lambda captures treatmentMo and reads START_DATE and END_DATE only when the
				// strategy runs, so the lot is resolved for the treatment's own period and for the
				// calling user.
				PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> service.resolveForPeriod(portfLotId,
						treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId);
				// Receives both the lot and portfolio fields plus the object's signature id,
				// together with the resolver strategy built above.
				return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, signatureId, resolverStrategy, servicesRepository, db);
			}
			else {
				// Only PORTFOLIO_ID and the db are handed over here; this branch uses no period,
				// lot or signature information.
				return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
			}
		}
	}
}
