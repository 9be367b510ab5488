/*
 * Defines the workflow-check treatment, whose entity is a workflow process. The static block
 * registers an anonymous-entity functor with no right requirement and no mutual exclusion, a
 * category, and signature 115. createTreatmentMo fills the entity id and the process link with the
 * same process id, and fixes the entity type to workflow process. DELAY_MAX_SECONDS is set on the
 * object but is not bound to a parameter in the signature.
 */
package com.brabetor.treatments.repository.checks;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_CHECK_WORKFLOW;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.CALCUL_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_TYPE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PROCESS_MO;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerCategory;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;

/**
 * The builder is declared before the fields because their static initializers pass it to init in
 * textual order.
 */
@Processes
public class CheckWorkflowTreatmentType {
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("CheckWorkflow");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * This is a plain integer, not a link, so it can hold an id for whatever type ENTITY_TYPE
	 * names.
	 */
	public static final IntegerField ENTITY_ID = init(builder, "entityId", "ENTITY_ID").asInteger();
	public static final LinkField ENTITY_TYPE = init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
	public static final LinkField PROCESS_ID = init(builder, "processId", "PROCESS_ID").asLink(WFProcessType.INSTANCE);
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").asDate();
	/**
	 * This is the only field not listed in signature 115, so it travels on the object without a
	 * mapped treatment parameter.
	 */
	public static final IntegerField DELAY_MAX_SECONDS = init(builder, "delayMaxSeconds", "DELAY_MAX_SECONDS").asInteger();

	static {
		// The functor takes the entity from the ENTITY_ID and ENTITY_TYPE pair. Passing
		// NO_EXCLUSION means this treatment is never placed under mutual exclusion.
		AnonymousEntityTreatmentFunctor functor = new AnonymousEntityTreatmentFunctor(
				ENTITY_ID,
				ENTITY_TYPE,
				TechUnitRightType.NO_RIGHT_DEFINED,
				MO_CHECK_WORKFLOW,
				MutualExclusionManager.NO_EXCLUSION);

		registerFunctor(INSTANCE, functor);
		// The category value 3 is registered against the treatment definition, not against
		// INSTANCE.
		registerCategory(MO_CHECK_WORKFLOW, 3);


		// Four fields are bound to parameters here, and DELAY_MAX_SECONDS is left out.
		registerNewSignature(115, INSTANCE)
				.registerParam(ENTITY_ID, ENTITY_MO)
				.registerParam(ENTITY_TYPE, ENTITY_TYPE_MO)
				.registerParam(CALCUL_DATE, CALCUL_DATE_MO)
				.registerParam(PROCESS_ID, PROCESS_MO);

	}

	/**
	 * For example, processId 12 gives ENTITY_ID 12 and PROCESS_ID 12, with ENTITY_TYPE set to
	 * WORKFLOW_PROCESS.
	 */
	public static ManagedObject createTreatmentMo(Integer processId, Date productionDate, Integer delayMaxSeconds){
		// the entity is the workflow process itself
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 115)
				.set(ENTITY_ID, processId)
				.set(ENTITY_TYPE, Integer.valueOf(TEntityTypeType.WORKFLOW_PROCESS))
				.set(PROCESS_ID, processId)
				.set(CALCUL_DATE, productionDate)
				.set(DELAY_MAX_SECONDS, delayMaxSeconds)
				.getMo();
	}

}
