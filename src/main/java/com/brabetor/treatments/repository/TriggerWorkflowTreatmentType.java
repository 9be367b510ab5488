/*
 * Declares the "TriggerWorkflow" treatment type and builds treatment objects for it. The static
 * fields define the columns of a treatment managed object, all declared through one shared
 * builder. A static block runs when the class loads and registers three things: an entity functor
 * keyed on ENTITY_ID and ENTITY_TYPE, a category, and signature 114 with its four parameters.
 * createTreatmentMo then fills one such object under that signature, so the fields and
 * registrations exist before any object is built.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class TriggerWorkflowTreatmentType {

	/**
	 * Every field below is declared through this builder, so it has to come first: static
	 * initializers run in textual order.
	 */
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("TriggerWorkflow");

	public final static TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * createTreatmentMo stores the process id here as well as in PROCESS_ID, so the functor's
	 * entity key is the process itself.
	 */
	public final static IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
	public final static LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
	public final static LinkField PROCESS_ID = FieldFactory.init(builder, "processId", "PROCESS_ID").asLink(WFProcessType.INSTANCE);
	public final static DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	public final static LinkField PROCESS_EXEC_ID = FieldFactory.init(builder, "processExecId", "PROCESS_EXEC_ID").asLink(WFProcessExecType.INSTANCE);
	/**
	 * The Java-side name is "parentTaskExecId" but the column is TASK_EXEC_ID, and it is a long
	 * link, unlike the integer-based links above.
	 */
	public final static LongLinkField TASK_EXEC_ID = FieldFactory.init(builder, "parentTaskExecId", "TASK_EXEC_ID").asLongLink(WFTaskExecType.INSTANCE);
	/**
	 * Not part of signature 114's registered parameters; only createTreatmentMo sets it.
	 */
	public final static BooleanField DONT_FAIL_ON_EMPTY_WF = FieldFactory.init(builder, "dontFailOnEmptyWf", "DONT_FAIL_ON_EMPTY_WF").asBoolean();

	static {
		// The functor identifies the target entity from ENTITY_ID and ENTITY_TYPE, requires no
		// unit right, and passes MutualExclusionManager.BY_ENTITY as its exclusion policy.
		TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE, TechUnitRightType.NO_RIGHT_DEFINED,
				TreatmentDefinitionInstances.MO_TRIGGER_WORKFLOW, MutualExclusionManager.BY_ENTITY));

		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_TRIGGER_WORKFLOW, 4);

		//signature processes
		TreatmentsUtils.registerNewSignature(114, INSTANCE)
				.registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
				.registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
				.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
				.registerParam(PROCESS_ID, TreatmentParameterInstances.PROCESS_MO);


	}

	/**
	 * Fills a signature-114 object whose entity type is fixed to WORKFLOW_PROCESS. For example,
	 * processId 12 yields ENTITY_ID 12 and PROCESS_ID 12. PROCESS_EXEC_ID, TASK_EXEC_ID and
	 * DONT_FAIL_ON_EMPTY_WF are written as well, although the signature registers only four
	 * parameters.
	 */
	public static ManagedObject createTreatmentMo(Integer processId, Date productionDate, Integer processExecId, Long taskExecId, boolean dontFailOnEmptyWf) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 114)
				.set(ENTITY_ID, processId)
				.set(ENTITY_TYPE, TEntityTypeType.WORKFLOW_PROCESS)
				.set(PROCESS_EXEC_ID, processExecId)
				.set(TASK_EXEC_ID, taskExecId)
				.set(PROCESS_ID, processId)
				.set(CALCUL_DATE, productionDate)
				.set(DONT_FAIL_ON_EMPTY_WF, dontFailOnEmptyWf)
				.getMo();
	}

}
