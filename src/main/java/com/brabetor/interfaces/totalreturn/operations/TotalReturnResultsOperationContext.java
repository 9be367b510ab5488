/*
 * Client-side context for the total return results operation. It holds the query filters (date
 * range, period, frequency, entity selection and date selection mode) and turns them into bytes
 * through the nested Arguments wrapper when the framework asks for the call arguments.
 * processOperationResult decodes the reply into result objects, optional extended objects and four
 * summary values. Before a reply is processed, the lists read as empty, the flag as false, the
 * count as zero and both dates as null.
 */
package com.brabetor.interfaces.totalreturn.operations;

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
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TotalReturnResultsOperationContext extends AbstractMoOperationContext {

	/**
	 * Both lists are assigned only by processOperationResult, and the getters turn a null list
	 * into an empty one.
	 */
	private MoList resultMos;
	private MoList extendedResultMos;

	/**
	 * These four values come from the tail of the reply, after both object lists.
	 */
	private boolean maxResultsReached;
	private int maxResultsToDisplay;
	private Date nearestCalculDate;
	private final Date beginDate;
	private final Date endDate;
	private final Integer periodId;
	private final Integer frequencyId;
	private final EntitySelectionMode entitySelectionMode;
	private final Integer selectedEntityId;
	private final TotalReturnResultsDateSelectionMode dateSelectionMode;
	/**
	 * Not final because it is set from the reply rather than by the constructor.
	 */
	private Date approvalDate;

	public TotalReturnResultsOperationContext(Date beginDate, Date endDate, Integer periodId, Integer frequencyId, EntitySelectionMode entitySelectionMode,
			Integer selectedEntityId, TotalReturnResultsDateSelectionMode dateSelectionMode, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.TOTAL_RETURN_RESULTS, errorCallback);
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.periodId = periodId;
		this.frequencyId = frequencyId;
		this.entitySelectionMode = entitySelectionMode;
		this.selectedEntityId = selectedEntityId;
		this.dateSelectionMode = dateSelectionMode;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// A fresh wrapper is built on each call, so the bytes always reflect the current fields;
		// entitySelectionMode must be non-null because serialize calls name() on it.
		return new Arguments(beginDate, endDate, periodId, frequencyId, entitySelectionMode, selectedEntityId, dateSelectionMode).serialize();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Reply layout, read strictly in this order: result table objects, then extended objects
		// when an extended type exists, then a boolean, an int and two dates.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {

			// The repository holds only the results table type, so the first block is decoded
			// against that type alone.
			ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(TotalReturnResultsTableType.INSTANCE).getRepository();

			this.resultMos = new MoList();
			MoSerializer.deserialize(inputStream, repository, this.resultMos);

			this.extendedResultMos = new MoList();
			// The extended block is read only when an extended type is registered, so the sender
			// must write it under the same condition; otherwise the boolean, int and dates below
			// would be read from the wrong position.
			ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
			if (extendedType != null) {
				ObjectTypesRepository extendedRep = ObjectTypeRepositoryBuilder.init().add(extendedType).getRepository();
				MoSerializer.deserialize(inputStream, extendedRep, this.extendedResultMos);
			}
			this.maxResultsReached = Boolean.TRUE.equals(inputStream.readBoolean());
			this.maxResultsToDisplay = inputStream.readInt();
			// The dates are read as objects, so a null written by the sender comes back as a null
			// date.
			this.nearestCalculDate = (Date) inputStream.readObject();
			this.approvalDate = (Date) inputStream.readObject();
		});
	}

	public List<ManagedObject> getResultMos() {
		// The internal list itself is returned, not a copy, so changes made by a caller are
		// visible here.
		return (resultMos == null ? Collections.emptyList() : resultMos);
	}

	public List<ManagedObject> getExtendedResultMos() {
		return (extendedResultMos == null ? Collections.emptyList() : extendedResultMos);
	}

	public boolean isMaxResultsReached() {
		return this.maxResultsReached;
	}

	public int getMaxResultsToDisplay() {
		return this.maxResultsToDisplay;
	}

	public Date getNearestCalculDate() {
		return this.nearestCalculDate;
	}

	public Date getApprovalDate() {
		return this.approvalDate;
	}

	/** Classe WRAPPEUR pour Arguments Transfert RPc */
	public static class Arguments {

		private Date beginDate;
		private Date endDate;
		private Integer periodId;
		private Integer frequencyId;
		private EntitySelectionMode entitySelectionMode;
		private Integer selectedEntityId;
		private TotalReturnResultsDateSelectionMode dateSelectionMode;

		/**
		 * The last parameter is stored as dateSelectionMode.
		 */
		public Arguments(Date beginDate, Date endDate, Integer periodId, Integer frequencyId, EntitySelectionMode entitySelectionMode, Integer selectedEntityId,
				TotalReturnResultsDateSelectionMode atEndDateSelectionMode) {
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.periodId = periodId;
			this.frequencyId = frequencyId;
			this.entitySelectionMode = entitySelectionMode;
			this.selectedEntityId = selectedEntityId;
			this.dateSelectionMode = atEndDateSelectionMode;
		}

		/**
		 * Reads the fields in exactly the order serialize writes them; the selection mode arrives
		 * as a constant name, and valueOf throws if that name matches no EntitySelectionMode
		 * constant.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				this.beginDate = (Date) inputStream.readObject();
				this.endDate = (Date) inputStream.readObject();
				this.periodId = (Integer) inputStream.readObject();
				this.frequencyId = (Integer) inputStream.readObject();
				this.entitySelectionMode = EntitySelectionMode.valueOf((String) inputStream.readObject());
				this.selectedEntityId = (Integer) inputStream.readObject();
				this.dateSelectionMode = (TotalReturnResultsDateSelectionMode) inputStream.readObject();
			});
		}

		public byte[] serialize() throws IOException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(this.beginDate);
				outputStream.writeObject(this.endDate);
				outputStream.writeObject(this.periodId);
				outputStream.writeObject(this.frequencyId);
				// The enum is written as its name string rather than as an object, which is why
				// the byte-array constructor rebuilds it with valueOf.
				outputStream.writeObject(this.entitySelectionMode.name());
				outputStream.writeObject(this.selectedEntityId);
				outputStream.writeObject(this.dateSelectionMode);
			});
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		public Integer getPeriodId() {
			return periodId;
		}

		public Integer getFrequencyId() {
			return frequencyId;
		}

		public EntitySelectionMode getEntitySelectionMode() {
			return entitySelectionMode;
		}

		public Integer getSelectedEntityId() {
			return selectedEntityId;
		}

		public TotalReturnResultsDateSelectionMode getDateSelectionMode() {
			return dateSelectionMode;
		}
	}
}
