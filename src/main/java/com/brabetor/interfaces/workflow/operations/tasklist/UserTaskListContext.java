/*
 * Client side of the workflow user task list operation. A context is built either for one task
 * execution within a process execution, or for a user filtered by entity type, date range and
 * process execution ids. Its arguments travel as an Arguments object serialized in a fixed order.
 * processOperationResult reads the reply into limit information, the remaining process execution
 * ids and a list of managed objects resolved against the listed object types, which the getters
 * then expose.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UserTaskListContext extends AbstractMoOperationContext {

	/**
	 * Entity type filter for task executions. ALL carries no id and accepts every task; the others
	 * accept a task only when its ENTITY_TYPE_ID equals their id, so a task with 60 passes GIPS
	 * but not PORTFOLIO.
	 */
	public enum EntityType {
		PORTFOLIO(1),
		GIPS(60),
		ALL(null);

		private final Integer entityTypeId;

		EntityType(Integer entityTypeId) {
			this.entityTypeId = entityTypeId;
		}

		public boolean acceptTask(ManagedObject taskExecMo) {
			if (entityTypeId==null)
				return true;
			return Utils.equals(entityTypeId, taskExecMo.get(WFTaskExecType.ENTITY_TYPE_ID));
		}

	}

	/**
	 * Object types that the result may contain; the same array builds REPOSITORY, which is the
	 * repository passed to MoSerializer when results are read.
	 */
	private static final ObjectType[] OBJECT_TYPES_TO_RESET = {
			UserTaskType.INSTANCE,
			BlockedTaskType.INSTANCE,
			PortfolioType.INSTANCE,
			BenchmarkType.INSTANCE,
			CompositeIndexType.INSTANCE,
			GipsCompositeType.INSTANCE,
			GipsFirmType.INSTANCE,
			WFTaskExecType.INSTANCE,
			WFProcessExecType.INSTANCE,
			WFTaskType.INSTANCE,
			WFPhaseType.INSTANCE,
			TreatmentExecType.INSTANCE,
			TreatmentExecDescriptionType.INSTANCE
	};

	private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init().add(OBJECT_TYPES_TO_RESET).getRepository();

	private final Integer userId;
	private final Date date;
	private final EntityType entityType;
	private final Date from;
	private final Date to;
	private final Set<Integer> processExecIds;
	private final Long taskExecId;
	private final Integer processExecId;

	/**
	 * Filled by processOperationResult. Deserialized objects are appended and the list is never
	 * cleared here, so a second call accumulates both results.
	 */
	private final MoList resultMos = new MoList();
	private boolean hasBeenLimited;
	/**
	 * Starts empty and may be replaced by null from the result stream; getRemainingProcessExecIds
	 * hides that null from callers.
	 */
	private Set<Integer> remainingProcessExecIds = new HashSet<>();
	private int processNumber;
	private int processLimit;

	/**
	 * Targets one task execution in one process execution; the user filter fields are left null.
	 */
	public UserTaskListContext(Long taskExecId, Integer processExecId, Date date,
							   MoOperationErrorCallback errorCallback) {
		super(OperationConstants.WF_USER_TASK_LIST, errorCallback);
		this.taskExecId = taskExecId;
		this.processExecId = processExecId;
		this.userId = null;
		this.date = date;
		this.entityType = null;
		this.from = null;
		this.to = null;
		this.processExecIds = null;
	}

	/**
	 * Targets a user's task list with an optional entity type, date range and process execution
	 * filter; the single-task ids are left null.
	 */
	public UserTaskListContext(Integer userId, Date date, EntityType entityType, Date from, Date to, Set<Integer> processExecIds, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.WF_USER_TASK_LIST, errorCallback);
		this.userId = userId;
		this.date = date;
		this.entityType = entityType;
		this.from = from;
		this.to = to;
		this.processExecIds = processExecIds;
		this.taskExecId = null;
		this.processExecId = null;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return serializeArguments(userId, date, entityType, taskExecId, processExecId, from, to, processExecIds);
	}

	private static byte[] serializeArguments(Integer userId, Date date, EntityType entityType, Long taskExecId, Integer processExecId, Date from, Date to, Set<Integer> processExecIds) {
		return new UserTaskListContext.Arguments(userId, date, entityType, taskExecId, processExecId, from, to, processExecIds).serialize();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Reads the values in the exact order the result was written: limited flag, process
		// number, process limit and remaining ids, then managed objects until
		// MoSerializer.deserialize returns false.
		SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {

			hasBeenLimited = objectInputStream.readBoolean();
			processNumber = objectInputStream.readInt();
			processLimit = objectInputStream.readInt();
			remainingProcessExecIds = (Set<Integer>)objectInputStream.readObject();

			boolean hasMore = true;
			while (hasMore) {
				hasMore = MoSerializer.deserialize(objectInputStream, REPOSITORY, resultMos);
			}

		});
	}

	public MoList getResultMos() {
		return resultMos;
	}

	public boolean hasBeenLimited() {
		return hasBeenLimited;
	}

	public int getProcessNumber() {
		return processNumber;
	}

	public int getProcessLimit() {
		return processLimit;
	}

	public Set<Integer> getRemainingProcessExecIds() {
		// Returns an empty set instead of null, for example when a null set was read from the
		// result.
		return remainingProcessExecIds==null ? Collections.emptySet() : remainingProcessExecIds;
	}

	public ObjectType[] getObjectTypesToReset() {
		return OBJECT_TYPES_TO_RESET;
	}

	/**
	 * Transport form of the operation arguments. serialize and the byte array constructor must
	 * write and read the eight values in the same order and with the same types; otherwise the
	 * casts fail or fields receive the wrong values.
	 */
	public static class Arguments {
		private Integer userId;
		private Date date;
		private EntityType entityType;
		private Long taskExecId;
		private Integer processExecId;
		private Date from;
		private Date to;
		private Set<Integer> processExecIds;

		/**
		 * Rebuilds the arguments from bytes produced by serialize, casting each readObject to the
		 * type written at the same position.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				userId = (Integer)inputStream.readObject();
				date = (Date)inputStream.readObject();
				entityType = (UserTaskListContext.EntityType)inputStream.readObject();
				taskExecId = (Long)inputStream.readObject();
				processExecId = (Integer)inputStream.readObject();
				from = (Date)inputStream.readObject();
				to = (Date)inputStream.readObject();
				processExecIds = (Set<Integer>)inputStream.readObject();
			});
		}

		Arguments(Integer userId, Date date, UserTaskListContext.EntityType entityType, Long taskExecId, Integer processExecId, Date from, Date to, Set<Integer> processExecIds) {
			this.userId = userId;
			this.date = date;
			this.entityType = entityType;
			this.taskExecId = taskExecId;
			this.processExecId = processExecId;
			this.from = from;
			this.to = to;
			this.processExecIds = processExecIds;
		}

		public Integer getUserId() {
			return userId;
		}

		public Date getDate() {
			return date;
		}

		public EntityType getEntityType() {
			return entityType;
		}

		public Long getTaskExecId() {
			return taskExecId;
		}

		public Integer getProcessExecId() {
			return processExecId;
		}

		public Date getFrom() {
			return from;
		}

		public Date getTo() {
			return to;
		}

		public Set<Integer> getProcessExecIds() {
			return processExecIds;
		}

		byte[] serialize() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(userId);
				outputStream.writeObject(date);
				outputStream.writeObject(entityType);
				outputStream.writeObject(taskExecId);
				outputStream.writeObject(processExecId);
				outputStream.writeObject(from);
				outputStream.writeObject(to);
				outputStream.writeObject(processExecIds);
			});
		}
	}
}
