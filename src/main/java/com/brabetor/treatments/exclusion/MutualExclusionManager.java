package com.brabetor.treatments.exclusion;

import com.brabetor.bfw.treatment.TreatmentMessage;
import com.brabetor.core.exception.InternalException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.utils.DbUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentLockType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.treatments.ExclusionStatus;
import com.brabetor.treatments.MutualExclusionAdditionalCheck;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.TreatmentsService;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.notEqual;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.ENTITY_TYPE_ID;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.EXEC_ENTITY_ID;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.EXEC_FATHER_ID;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.EXEC_RETURN_CODE;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.ID;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.NODE_IP;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.NODE_NAME;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.STATUS_ID;
import static com.brabetor.metamodel.functions.treatment.TreatmentExecType.TREATMENT_DEF_ID;
import static com.brabetor.metamodel.functions.treatment.TreatmentLockType.LOCKED_EXEC_ID;

/**
 * Manages the mutual exclusion logic for treatments.
 * <p>
 * This class handles the policies for preventing <b>TREATMENTS TO COLLIDE</b>. A treatment is set to run
 * only when no conflicting treatment is running; otherwise it is set to wait.
 * </p>
 * <p>
 * The exclusion checks consider:
 * <ul>
 *   <li>Same entity executions</li>
 *   <li>Same treatment definition executions</li>
 *   <li>Incompatible treatment definitions</li>
 * </ul>
 * </p>
 *
 * @see com.brabetor.treatments.TreatmentMutualExclusionPolicy
 * @see com.brabetor.treatments.MutualExclusionAdditionalCheck
 */
public class MutualExclusionManager {

	/** Logger instance for this class. */
	private static final Log log = LogFactory.getLog(MutualExclusionManager.class);

	/**
	 * Policy that allows only one process using the same entity at any given time.
	 */
	public static final TreatmentMutualExclusionPolicy BY_ENTITY = new PerEntityExclusion();

	/**
	 * Policy that prevents identical processes from running simultaneously.
	 */
	public static final TreatmentMutualExclusionPolicy BY_TREATMENT = new PerTreatmentExclusionPolicy();

	/**
	 * Policy that allows unrestricted execution (no exclusion rules).
	 */
	public static final TreatmentMutualExclusionPolicy NO_EXCLUSION = new NoExclusionPolicy();

	/**
	 * Policy that prevents execution when any other process is running.
	 */
	public static final TreatmentMutualExclusionPolicy NO_OTHER = new NoOtherTreatmentExclusionPolicy();

	/**
	 * Composite policy combining IDENTICAL and ENTITY exclusion rules.
	 */
	public static final TreatmentMutualExclusionPolicy BY_TREATMENT_AND_ENTITY =
			new CompositeTreatmentMutualExclusionPolicy(BY_TREATMENT, BY_ENTITY);

	/**
	 * Uses the ENTITY rule alone on optimizable databases and the combined rule otherwise.
	 */
	public static final TreatmentMutualExclusionPolicy BY_TREATMENT_AND_ENTITY_OPTIMIZED =
			new OptimizedTreatmentMutualExclusionPolicy(BY_TREATMENT_AND_ENTITY, BY_ENTITY);

	/**
	 * Attempts to start a treatment execution, checking all mutual exclusion rules.
	 *
	 * @param execId           The execution ID to start
	 * @param treatmentMo      The treatment managed object
	 * @param treatmentMessage The treatment message containing execution details
	 * @param db               Database connection
	 * @param servicesRepository Service repository for accessing required services
	 * @return the resulting status code, 7 if the treatment could not be started
	 */
	public int attemptToStartTreatment(long execId, ManagedObject treatmentMo, TreatmentMessage treatmentMessage,
			Db db, ServicesRepository servicesRepository) {
		try {
			// The first attempt date is set only once per message, so later calls keep the
			// original time. That time is passed to the additional check as the start of the
			// waiting period.
			if (treatmentMessage.getFirstAttemptDate() == null) {
				treatmentMessage.setFirstAttemptDate(new Date().getTime());
				// This runs only on the first attempt, so the workflow task is flagged as checking
				// once and not again on each retry.
				changeCheckStatusForControlSecondaryWorkflow(treatmentMo, treatmentMessage, db, servicesRepository);
			}

			// Two retry budgets share one counter: up to 100 tries spaced 50 ms apart while the
			// lock row is held elsewhere, up to 10 spaced 200 ms for other failures. A mix of both
			// ends at whichever limit is reached first.
			int index = 0;
			while (true) {
				try {
					log.info("Ready to set status to RUNNING (" + index + ") for execId=" + execId);
					// Each attempt rereads the execution row and rechecks the rules, so a later
					// attempt can see that a conflicting execution has finished in the meantime.
					return tryToStartTreatment(execId, treatmentMo, treatmentMessage, db, servicesRepository);
				} catch (RetryOnLockException e) {
					// With 100 attempts at 50 ms, lock contention is tolerated for about 5 seconds
					// before the start is given up and 7 is returned.
					if (++index >= 100) {
						log.warn("Unable to run treatment " + execId);
						return 7;
					}
					Thread.sleep(50);
				} catch (Exception e) {
					// Because the counter is shared, an earlier run of lock retries can leave
					// fewer than 10 tries for this kind of failure, or none at all.
					if (++index >= 10) {
						log.warn("Unable to run treatment " + execId);
						return 7;
					}
					Thread.sleep(200);
				}
			}
		} catch (Exception e) {
			log.error("Unable to run treatment " + execId, e);
			return 7;
		}
	}

	/**
	 * Updates the execution status in the database.
	 * Sets node information for running tasks and clears it for other states.
	 *
	 * @param execMo  The execution managed object
	 * @param db      Database connection
	 * @param status  The new exclusion status to set
	 */
	private static void updateStatus(ManagedObject execMo, Db db, ExclusionStatus status) {
		UpdateBuilder builder = db.getUpdateBuilder(TreatmentExecType.INSTANCE, equal(ID, execMo.get(ID)))
				.update(STATUS_ID, status.toTStatusType());
		// Only a running execution records the node that owns it. It also gets a return code of 0,
		// and any other status clears the node fields.
		if (status == ExclusionStatus.STATUS_RUN) {
			builder
					.update(NODE_IP, ClusterNodeInformationProvider.getServerNodeIp())
					.update(NODE_NAME, ClusterNodeInformationProvider.getServerNodeName())
					.update(EXEC_RETURN_CODE, 0);
		} else {
			builder
					.update(NODE_IP, (String) null)
					.update(NODE_NAME, (String) null);
		}
		builder.getUpdater().update();
		// The status is committed at once so that other nodes querying for status 8 see this
		// execution straight away.
		db.commit();
	}




	/**
	 * Marks the workflow task as checking when the message belongs to a workflow task
	 * and the treatment type has an additional check.
	 *
	 * @param treatmentMo      The treatment managed object
	 * @param treatmentMessage The treatment message
	 * @param db               Database connection
	 * @param servicesRepository Service repository
	 */
	private void changeCheckStatusForControlSecondaryWorkflow(ManagedObject treatmentMo, TreatmentMessage treatmentMessage, Db db, ServicesRepository servicesRepository) {
		TreatmentsService treatmentsService = servicesRepository.get(TreatmentsService.class);
		MutualExclusionAdditionalCheck additionalCheck = treatmentsService.getAdditionalCheck(treatmentMo.getObjectType());
		if (treatmentMessage.getTaskExecId() != null && additionalCheck != null){
			db.getUpdateBuilder(WFTaskExecType.INSTANCE,
					equal(WFTaskExecType.ID, treatmentMessage.getTaskExecId()))
					.update(WFTaskExecType.IS_CHECKING, true).getUpdater().update();
			db.commit();
		}
	}

	/**
	 * Loads the execution and, unless its status is already 9, applies the mutual exclusion
	 * rules and stores the resulting status.
	 *
	 * @param execId           The execution ID to start
	 * @param treatmentMo      The treatment managed object
	 * @param treatmentMessage The treatment message
	 * @param db               Database connection
	 * @param servicesRepository Service repository
	 * @return The new status code after attempting to start
	 */
	private int tryToStartTreatment(long execId, ManagedObject treatmentMo, TreatmentMessage treatmentMessage,
			Db db, ServicesRepository servicesRepository) {
		MoList execMos = db
				.getQueryBuilder(TreatmentExecType.INSTANCE, equal(ID, execId))
				.selectAll()
				.getQuery()
				.executeAsMoList();
		if (execMos.isEmpty()) {
			log.info("Weird Behavior object TreatmentExec with execId=" + execId + " not found in database");
			return 7;
		}
		ManagedObject execMo = execMos.get(0);
		Integer statusId = execMo.get(STATUS_ID);
		// Status 9 is returned as is, without applying the rules or writing a status, so an
		// execution that is already in state 9 is never changed back to running or waiting.
		if (Integer.valueOf(9).equals(statusId)) {
			return 9;
		}
		ExclusionStatus exclusionStatus = checkMutualExclusion(execMo, treatmentMo, treatmentMessage, db, servicesRepository);
		updateStatus(execMo, db, exclusionStatus);
		return exclusionStatus.toTStatusType();
	}

	/**
	 * Checks mutual exclusion rules for the treatment.
	 * Handles disabled mutual exclusion and holds a lock row in the database while checking.
	 *
	 * @param execMo           The execution managed object
	 * @param treatmentMo      The treatment managed object
	 * @param treatmentMessage The treatment message
	 * @param db               Database connection
	 * @param servicesRepository Service repository
	 * @return The determined exclusion status (RUN or WAITING)
	 */
	private ExclusionStatus checkMutualExclusion(ManagedObject execMo, ManagedObject treatmentMo, TreatmentMessage treatmentMessage,
			Db db, ServicesRepository servicesRepository) {
		ObjectType treatmentType = treatmentMo.getObjectType();
		TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
		TreatmentMutualExclusionPolicy mutualExclusionPolicy = functor.getMutualExclusionPolicy(treatmentMo, db);
		// The system property is read on every call, so it can be switched at runtime. When it is
		// true, the lock row, the incompatibility checks, the capacity checks and the additional
		// checks are all skipped.
		String isMutualExclusionDisabled = System.getProperty("mutual.exclusion.disabled");
		if ("true".equalsIgnoreCase(isMutualExclusionDisabled)) {
			return check(execMo, treatmentMo, treatmentMessage, db, functor, new NoExclusionPolicy());
		}

		// This path takes no lock row, so two executions can both be judged runnable at the same
		// moment. It still honours the additional check and still records a running process in the
		// load handler.
		if (NO_EXCLUSION.equals(mutualExclusionPolicy)) {
			if (hasIncompatibleCheck(treatmentMo, treatmentMessage, db, servicesRepository)) {
				return ExclusionStatus.STATUS_WAIT;
			}
			return check(execMo, treatmentMo, treatmentMessage, db, functor, mutualExclusionPolicy);
		}

		// Every instance inserts the same row with a locked exec id of 0, which makes the row a
		// single cluster-wide mutex. If the insert fails because another holder has it,
		// RetryOnLockException is thrown and the caller retries.
		try {
			db.getCreateBuilder(TreatmentLockType.INSTANCE)
					.insert(LOCKED_EXEC_ID, 0)
					.silent()
					.getCreator()
					.create();
			db.commit();
		} catch (Exception e) {
			throw new RetryOnLockException();
		} finally {
			// After a successful commit this rollback does nothing. After a failed insert it
			// discards the failed transaction before the exception is passed on.
			db.rollback();
		}

		// All checks run while the lock row is held, so no other node can evaluate and start a
		// conflicting execution between the query and the status update.
		try {
			if (hasIncompatibleTreatmentsRunning(functor, db)) {
				return ExclusionStatus.STATUS_WAIT;
			}
			if (hasIncompatibleCheck(treatmentMo, treatmentMessage, db, servicesRepository)) {
				return ExclusionStatus.STATUS_WAIT;
			}
			// Sequence messages skip the capacity check, and check() does not count them as
			// started processes either, so the load accounting stays balanced.
			if (!treatmentMessage.isSequence() && !ProcessesLoadManager.getHandler().hasCapacity(treatmentMo.getObjectType())) {
				return ExclusionStatus.STATUS_WAIT;
			}
			ExclusionStatus status = check(execMo, treatmentMo, treatmentMessage, db, functor, mutualExclusionPolicy);
			updateStatus(execMo, db, status);
			return status;
		} finally {
			// The lock row is deleted even when a check throws. Otherwise every later start
			// attempt would keep retrying until it returned 7. Note that a status from the policy
			// check is stored before the lock is released.
			db.getDeleteBuilder(TreatmentLockType.INSTANCE, equal(LOCKED_EXEC_ID, 0))
					.getDeleter()
					.delete();
			db.commit();
		}
	}

	/**
	 * Thrown when the treatment lock row could not be inserted; the caller retries.
	 */
	private static class RetryOnLockException extends InternalException {

		private RetryOnLockException() {
			super("Treatment locked");
		}

	}

	/**
	 * Performs the actual exclusion policy check.
	 *
	 * @param execMo           The execution managed object
	 * @param treatmentMo      The treatment managed object
	 * @param treatmentMessage The treatment message
	 * @param db               Database connection
	 * @param functor          The treatment functor
	 * @param mutualExclusionPolicy The exclusion policy to apply
	 * @return The determined exclusion status
	 */
	private ExclusionStatus check(ManagedObject execMo, ManagedObject treatmentMo, TreatmentMessage treatmentMessage, Db db,
			TreatmentFunctor functor, TreatmentMutualExclusionPolicy mutualExclusionPolicy) {
		ExclusionStatus status = mutualExclusionPolicy.check(execMo, functor, db, treatmentMo);
		// The process is counted as started only when the status is RUN, which matches the
		// capacity test above that also skips sequences.
		if (status == ExclusionStatus.STATUS_RUN && !treatmentMessage.isSequence()) {
			ProcessesLoadManager.getHandler().processStarted(treatmentMo.getObjectType(), execMo.get(ID));
		}
		return status;
	}

	/**
	 * Checks if any additional processing checks prevent treatment execution.
	 *
	 * @param treatmentMo      The treatment managed object
	 * @param treatmentMessage The treatment message
	 * @param db               Database connection
	 * @param servicesRepository Service repository
	 * @return true if an incompatible check is found, false otherwise
	 */
	private boolean hasIncompatibleCheck(ManagedObject treatmentMo, TreatmentMessage treatmentMessage, Db db, ServicesRepository servicesRepository) {
		TreatmentsService treatmentsService = servicesRepository.get(TreatmentsService.class);
		MutualExclusionAdditionalCheck additionalCheck = treatmentsService.getAdditionalCheck(treatmentMo.getObjectType());
		if (additionalCheck == null) {
			return false;
		}
		// A check that says the process cannot start makes the treatment wait. The first attempt
		// date lets the check measure how long this treatment has been waiting.
		return !additionalCheck.checkProcessCanStart(treatmentMo, treatmentMessage.getFirstAttemptDate(), new Date(), db);
	}

	/**
	 * Checks if any incompatible treatments are currently running.
	 *
	 * @param functor The treatment functor
	 * @param db      Database connection
	 * @return true if incompatible treatments are running, false otherwise
	 */
	private boolean hasIncompatibleTreatmentsRunning(TreatmentFunctor functor, Db db) {
		ObjectType[] incompatibleTreatmentTypes = functor.getIncompatibleTreatmentTypes();
		List<Integer> incompatibleTreatmentDefs = new ArrayList<Integer>();
		for(ObjectType incompatibleTreatmentType: incompatibleTreatmentTypes) {
			TreatmentFunctor treatmentFunctor = TreatmentsUtils.getFunctor(incompatibleTreatmentType);
			incompatibleTreatmentDefs.add(treatmentFunctor.getTreatmentDef().get(TreatmentDefinitionType.ID));
		}
		// An empty list returns early so that no IN clause with no values is ever built.
		if(incompatibleTreatmentDefs.isEmpty()) {
			return false;
		}
		MoList otherExecMos = db
				.getQueryBuilder(TreatmentExecType.INSTANCE, and(in(TREATMENT_DEF_ID, incompatibleTreatmentDefs),
						equal(STATUS_ID, 8),
						equal(TreatmentExecType.BRABETOR_MODULE, TechBrabetorModuleType.B_ONE)))
				.getQuery()
				.executeAsMoList();
		return !otherExecMos.isEmpty();
	}

	/**
	 * Recursively collects parent execution IDs to avoid considering them as conflicts.
	 *
	 * @param execMo           The execution managed object
	 * @param db               Database connection
	 * @param parentExecIds    Set to store collected parent IDs
	 */
	private static void collectParentExecIds(ManagedObject execMo, Db db, Set<Long> parentExecIds) {
		Long execId = execMo.get(ID);
		parentExecIds.add(execId);
		Long execFatherId = execMo.get(EXEC_FATHER_ID);
		// The father check stops the recursion when a row is its own father. The set is filled
		// with the execution itself and all its ancestors.
		if (execFatherId != null && !Utils.equals(execFatherId, execId)) {
			MoList fatherExecMos = db.getQueryBuilder(TreatmentExecType.INSTANCE, equal(ID, execFatherId)).selectAll().getQuery().executeAsMoList();
			for (ManagedObject parentExecMo : fatherExecMos) {
				collectParentExecIds(parentExecMo, db, parentExecIds);
			}
		}
	}

	/**
	 * Policy that allows only one process using the same entity at any given time.
	 */
	private static class PerEntityExclusion implements TreatmentMutualExclusionPolicy {

		@Override
		public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
			Long execId = execMo.get(ID);
			MoList otherExecMos = getOtherExecMos(execMo, db, execId);
			return MutualExclusionManager.checkStatus(execMo, functor, db, treatmentMo, otherExecMos);
		}

		@Override
		public String getDescription() {
			return "This process can not be executed at the same time as any process using the same entity";
		}

		private MoList getOtherExecMos(ManagedObject execMo, Db db, Long execId) {
			Set<Long> parentExecIds = new HashSet<Long>();
			collectParentExecIds(execMo, db, parentExecIds);
			// Conflicts are running executions on the same entity id and entity type, whatever
			// their treatment definition.
			MoList otherExecMos = db.getQueryBuilder(TreatmentExecType.INSTANCE, and(
					equal(EXEC_ENTITY_ID, execMo.get(EXEC_ENTITY_ID)),
					equal(ENTITY_TYPE_ID, execMo.get(ENTITY_TYPE_ID)),
					equal(STATUS_ID, 8),
					equal(TreatmentExecType.BRABETOR_MODULE, TechBrabetorModuleType.B_ONE),
					notEqual(ID, execId)))
					.select(TREATMENT_DEF_ID)
					.select(EXEC_ENTITY_ID)
					.select(ENTITY_TYPE_ID).
					getQuery().executeAsMoList();
			// Ancestors are removed because a parent treatment that launched this execution is
			// still running and would otherwise block its own child.
			return otherExecMos.filter(new NotInMoFilter(ID, parentExecIds));
		}

	}

	/**
	 * Removes the executions the bypass filter considers compatible and waits if any remain.
	 *
	 * @param execMo        	Mo of the current treatment execution
	 * @param functor        	Functor of the current treatment
	 * @param db            	Database connection
	 * @param treatmentMo  		Treatment Mo used to get the bypass filter
	 * @param otherExecMos    	Mos of the TreatmentExec from another treatment process running
	 * @return ExclusionStatus
	 */
	private static ExclusionStatus checkStatus(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo, MoList otherExecMos) {
		MutualExclusionByPass byPassFilter = functor.getByPassFilter(treatmentMo, db);
		// The bypass filter may declare some running executions compatible. Any that remain force
		// a wait.
		otherExecMos = byPassFilter.removeCompatibleProcess(execMo, otherExecMos, db);
		if (!otherExecMos.isEmpty()) {
			return ExclusionStatus.STATUS_WAIT;
		}
		return ExclusionStatus.STATUS_RUN;
	}

	/**
	 * Policy that prevents the same treatment from running twice on the same entity type at the same time.
	 */
	private static class PerTreatmentExclusionPolicy implements TreatmentMutualExclusionPolicy {

		@Override
		public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
			Long execId = execMo.get(ID);
			MoList otherExecMos = getOtherExecMos(execMo, db, execId);
			return MutualExclusionManager.checkStatus(execMo, functor, db, treatmentMo, otherExecMos);
		}

		@Override
		public String getDescription() {
			return "This process can not be executed at the same time as any process using the same entity or any identical process";
		}

		private MoList getOtherExecMos(ManagedObject execMo, Db db, Long execId) {
			Set<Long> parentExecIds = new HashSet<Long>();
			collectParentExecIds(execMo, db, parentExecIds);
			// Conflicts are running executions of the same treatment definition on the same entity
			// type, whatever the entity id.
			MoList otherExecMos = db.getQueryBuilder(TreatmentExecType.INSTANCE, and(
					equal(TREATMENT_DEF_ID, execMo.get(TREATMENT_DEF_ID)),
					equal(ENTITY_TYPE_ID, execMo.get(ENTITY_TYPE_ID)),
					equal(STATUS_ID, 8),
					equal(TreatmentExecType.BRABETOR_MODULE, TechBrabetorModuleType.B_ONE),
					notEqual(ID, execId)))
					.select(TREATMENT_DEF_ID)
					.select(EXEC_ENTITY_ID)
					.select(ENTITY_TYPE_ID).
					getQuery().executeAsMoList();
			return otherExecMos.filter(new NotInMoFilter(ID, parentExecIds));
		}
	}

	/**
	 * Policy that allows unrestricted execution without any exclusion rules.
	 */
	private static class NoExclusionPolicy implements TreatmentMutualExclusionPolicy {

		@Override
		public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
			return ExclusionStatus.STATUS_RUN;
		}

		@Override
		public String getDescription() {
			return "No mutual exclusion rule";
		}
	}

	/**
	 * Policy that prevents execution when any other process is running.
	 */
	private static class NoOtherTreatmentExclusionPolicy implements TreatmentMutualExclusionPolicy {
		@Override
		public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
			Long execId = execMo.get(ID);
			MoList otherExecMos = getOtherExecMos(execMo, db, execId);
			if (!otherExecMos.isEmpty()) {
				return ExclusionStatus.STATUS_WAIT;
			}
			return ExclusionStatus.STATUS_RUN;
		}

		@Override
		public String getDescription() {
			return "This process can not be executed until all other processes that run end";
		}

		private MoList getOtherExecMos(ManagedObject execMo, Db db, Long execId) {
			Set<Long> parentExecIds = new HashSet<Long>();
			collectParentExecIds(execMo, db, parentExecIds);
			// There is no entity or definition filter here, so any running B_ONE execution apart
			// from this one and its ancestors blocks it. The bypass filter is not consulted.
			MoList otherExecMos = db.getQueryBuilder(TreatmentExecType.INSTANCE, and(
					equal(STATUS_ID, 8),
					equal(TreatmentExecType.BRABETOR_MODULE, TechBrabetorModuleType.B_ONE),
					notEqual(ID, execId)))
					.select(TREATMENT_DEF_ID)
					.select(EXEC_ENTITY_ID)
					.select(ENTITY_TYPE_ID).
					getQuery().executeAsMoList();
			return otherExecMos.filter(new NotInMoFilter(ID, parentExecIds));
		}
	}

	/**
	 * Delegates to the optimized policy on optimizable databases and to the non-optimized one otherwise.
	 */
	private record OptimizedTreatmentMutualExclusionPolicy(
			TreatmentMutualExclusionPolicy nonOptimizedExclusionPolicy,
			TreatmentMutualExclusionPolicy optimizedExclusionPolicy) implements TreatmentMutualExclusionPolicy {

		/**
		 * Which policy is used depends on the database, but getDescription always reports the
		 * optimized policy's description.
		 */
		@Override
		public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
			if (DbUtils.isOptimizableDatabase(db)) {
				return optimizedExclusionPolicy.check(execMo, functor, db, treatmentMo);
			}
			return nonOptimizedExclusionPolicy.check(execMo, functor, db, treatmentMo);
		}

		@Override
		public String getDescription() {
			return optimizedExclusionPolicy.getDescription();
		}
	}
}
