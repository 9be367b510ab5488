/*
 * Declares the "Workflow" treatment type and gives callers a fluent way to build its treatment
 * objects. A static block registers four things: an entity functor that adds a per-process
 * security-group check and a parallel exclusion bypass, signature 87 (which takes a process id),
 * signature 213 (which takes a process code), and a sequence pre-processor that hands the object
 * to TreatmentsService. Callers start from initWorkflowProcess or initWorkflowWithCode, chain
 * ProcessDefinition setters, and finish with getTreatmentMo. That last call writes the included
 * and excluded entity lists just before returning the built object.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupAccess;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentsService;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.CalculDate;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.time.Instant;
import java.util.Date;
import java.util.Locale;

@Processes
public class WorkflowTreatmentType {

	/**
	 * All field constants below are declared through this builder, so it must be initialized
	 * before them.
	 */
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("Workflow");

	public final static TreatmentType INSTANCE = builder.getTreatmentType();

	public final static IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
    public final static LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
	public final static LinkField PROCESS_ID = FieldFactory.init(builder, "processId", "PROCESS_ID").asLink(WFProcessType.INSTANCE);
	/**
	 * The maximum length is taken from WFProcessType.CODE, so any stored process code fits this
	 * column.
	 */
	public final static StringField PROCESS_CODE = FieldFactory.init(builder, "processCode", "PROCESS_CODE").asString(WFProcessType.CODE.getMaxLength());
	public final static DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	public final static DateField EXECUTION_DATE = FieldFactory.init(builder, "executionDate", "EXECUTION_DATE").asDate();
	/**
	 * Stored as one formatted string; only getTreatmentMo fills it, from ProcessDefinition's int
	 * array.
	 */
	public final static StringField EXCLUDED_ENTITIES = FieldFactory.init(builder, "excludedEntities", "EXCLUDED_ENTITIES").asString();
	public final static StringField INCLUDED_ENTITIES = FieldFactory.init(builder, "includedEntities", "INCLUDED_ENTITIES").asString();
	public final static LinkField PROCESS_EXEC_ID = FieldFactory.init(builder, "processExecId", "PROCESS_EXEC_ID").asLink(WFProcessExecType.INSTANCE);
	/**
	 * Null is allowed, so a definition that never calls parentProcessExecId can still be stored.
	 */
	public final static LinkField PARENT_PROCESS_EXEC_ID = FieldFactory.init(builder, "parentProcessExecId", "PARENT_PROCESS_EXEC_ID").setNullAllowed(true).asSoftLink(WFProcessExecType.INSTANCE);
	public final static LongLinkField PARENT_TASK_EXEC_ID = FieldFactory.init(builder, "parentTaskExecId", "PARENT_TASK_EXEC_ID").setNullAllowed(true).asSoftLongLink(WFTaskExecType.INSTANCE);
	public final static BooleanField DONT_FAIL_ON_EMPTY_WF = FieldFactory.init(builder, "dontFailOnEmptyWf", "DONT_FAIL_ON_EMPTY_WF").asBoolean();


	static {
		// Unlike the TriggerWorkflow functor, this one also receives PROCESS_CODE, so a treatment
		// can be identified by code when no id was set.
		TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID,
				PROCESS_CODE, ENTITY_TYPE, TechUnitRightType.NO_RIGHT_DEFINED, TreatmentDefinitionInstances.MO_RUN_WORKFLOW, MutualExclusionManager.BY_ENTITY){
			// Combines the inherited access check with a security-group check on the target
			// process, resolving the process id first.
			@Override
			public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache) {

				Integer processId = treatmentMo.get(PROCESS_ID);
				// Signature 213 never sets PROCESS_ID, so a definition built with
				// initWorkflowWithCode().processCode(code) reaches this branch and looks the
				// process up by code.
				if(processId == null){
					String processCode = treatmentMo.get(PROCESS_CODE);
					// Selects the WFProcessType row whose CODE equals the stored code, executed as
					// a unique-result query.
					ManagedObject processMo = db.getQueryBuilder(WFProcessType.INSTANCE, Constraints.equal(WFProcessType.CODE, processCode))
							.selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
					processId = processMo.get(WFProcessType.ID);
				}

				// Joined with and: the user needs both the functor's base access and
				// security-group access to the process.
				return AccessFactory.init(profileManager, locale).and(super.getAccess(treatmentMo, profileManager, locale, userId, db, securityGroupCache),
						new SecurityGroupAccess(userId, db, processId, WFProcessType.INSTANCE, securityGroupCache));
			}

			// The bypass filter is built from the treatment object alone; the db argument is not
			// used.
			@Override
			public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
				return new ParallelMutualExclusionByPass(treatmentMo);
			}
		});

		//signature processes
		TreatmentsUtils.registerNewSignature(87, INSTANCE)
				.registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
				.registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
				.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
				.registerParam(EXECUTION_DATE, TreatmentParameterInstances.EXECUTION_DATE_MO)
				.registerParam(PROCESS_ID, TreatmentParameterInstances.PROCESS_MO);

		// This signature has no ENTITY_ID or PROCESS_ID parameter; the process is named only by
		// PROCESS_CODE.
		TreatmentsUtils.registerNewSignature(213, INSTANCE)
				.registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
				.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
				.registerParam(EXECUTION_DATE, TreatmentParameterInstances.EXECUTION_DATE_MO)
				.registerParam(PROCESS_CODE, TreatmentParameterInstances.PROCESS_CODE_MO);

		// Reads the signature id from the object and passes it to TreatmentsService.create, so the
		// service knows whether it got signature 87 or 213.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, (treatmentMo, servicesRepository, db, provider, taskFunctorFactoryRepository, messageCollector)  -> {
			int signatureId = treatmentMo.get(INSTANCE.getSignatureIdField());
			return servicesRepository.get(TreatmentsService.class).create(treatmentMo,
					signatureId, db, provider, taskFunctorFactoryRepository, messageCollector);
		});

	}

	/**
	 * Starts a definition under signature 87 with entity type 54 and an execution date of now. The
	 * caller still supplies processId, since this signature expects ENTITY_ID and PROCESS_ID.
	 */
	public static ProcessDefinition initWorkflowProcess(){
		return new ProcessDefinition().signature(87).entityType(54).executionDate(Date.from(Instant.now()));
	}

	/**
	 * Same defaults, but under signature 213, so the caller supplies processCode instead of
	 * processId.
	 */
	public static ProcessDefinition initWorkflowWithCode(){
		return new ProcessDefinition().signature(213).entityType(54).executionDate(Date.from(Instant.now()));
	}


	/**
	 * Scalar values go straight into moBuilder. The two entity arrays are held separately until
	 * getTreatmentMo formats them.
	 */
	public static class ProcessDefinition{

		private final ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(INSTANCE);
		/**
		 * Defaults to empty arrays, so getTreatmentMo formats an empty list when the caller never
		 * sets one.
		 */
		private int [] excludedEntities = new int[0];
		private int [] includedEntities = new int[0];

		/**
		 * Package-private: only the factory methods above choose the signature and entity type.
		 */
		ProcessDefinition signature(int signatureId){
			moBuilder.set(INSTANCE.getSignatureIdField(), signatureId);
			return this;
		}

		ProcessDefinition entityType(int entityType){
			moBuilder.set(ENTITY_TYPE, entityType);
			return this;
		}
		/**
		 * Writes the same id to ENTITY_ID and PROCESS_ID, keeping the functor's entity key and the
		 * signature-87 process parameter in step.
		 */
		public ProcessDefinition processId(Integer processId){
			moBuilder.set(ENTITY_ID, processId).set(PROCESS_ID, processId);

			return this;
		}

		public ProcessDefinition processCode(String processCode){
			moBuilder.set(PROCESS_CODE, processCode);
			return this;
		}
		public ProcessDefinition executionDate(Date executionDate){
			moBuilder.set(EXECUTION_DATE, executionDate);
			return this;
		}
		/**
		 * Stored as a Date via CalculDate.toDate; the no-argument overload converts it back with
		 * CalculDate.fromDate.
		 */
		public ProcessDefinition  productionDate(CalculDate productionDate){
			moBuilder.set(CALCUL_DATE, CalculDate.toDate(productionDate));
			return this;
		}

		/**
		 * Reads through getMo, so it returns whatever was last set.
		 */
		public CalculDate  productionDate(){
			return CalculDate.fromDate(moBuilder.getMo().get(CALCUL_DATE));
		}

		public ProcessDefinition processExecId(Integer processExecId){
			moBuilder.set(PROCESS_EXEC_ID, processExecId);
			return this;
		}

		/**
		 * Reads the current value from the builder's object, or whatever get returns if the value
		 * was never set.
		 */
		public Integer processExecId(){
			return moBuilder.getMo().get(PROCESS_EXEC_ID);
		}
		public ProcessDefinition parentProcessExecId(Integer parentProcessExecId){
			moBuilder.set(PARENT_PROCESS_EXEC_ID, parentProcessExecId);
			return this;
		}

		public ProcessDefinition parentTaskExecId(Long parentTaskExecId){
			moBuilder.set(PARENT_TASK_EXEC_ID, parentTaskExecId);
			return this;
		}

		/**
		 * Keeps the caller's array reference, so changes made to it before getTreatmentMo still
		 * show up in the stored string.
		 */
		public ProcessDefinition excludedEntities(int[] excludedEntities){
			this.excludedEntities = excludedEntities;
			return this;
		}

		public int[] excludedEntities(){
			return this.excludedEntities;
		}

		public ProcessDefinition includedEntities(int[] includedEntities){
			this.includedEntities = includedEntities;
			return this;
		}

		public int[] includedEntities(){
			return this.includedEntities;
		}

		public ProcessDefinition dontFailOnEmptyWf(boolean dontFailOnEmptyWf){
			moBuilder.set(DONT_FAIL_ON_EMPTY_WF, dontFailOnEmptyWf);
			return this;
		}

		/**
		 * Formats both arrays on every call, overwriting any earlier value, then returns the
		 * builder's object. Call it last, after all setters.
		 */
		public ManagedObject getTreatmentMo(){
			moBuilder.set(EXCLUDED_ENTITIES, TreatmentsUtils.getFormatedArray(excludedEntities));
			moBuilder.set(INCLUDED_ENTITIES, TreatmentsUtils.getFormatedArray(includedEntities));

			return moBuilder.getMo();
		}
	}
}
