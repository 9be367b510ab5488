/*
 * Packs the GIPS composite results request into bytes and unpacks the reply into dates, period
 * lists and two lists of managed objects. getArgumentsImpl serialises an Arguments built from the
 * constructor fields, and Arguments(byte[]) reads those fields back in the same order, so the two
 * must change together. processOperationResult fills endDateUsed, beginDateUsed, periodIds, dates
 * and both MO lists, which the getters then expose. Until it runs, the dates are null and the
 * lists are empty. getCreatedGipsResultIds works on gipsResultMos and keeps only IDs at or below
 * NEGATIVE_COUNTER_START.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GipsResultsOperationContext extends AbstractMoOperationContext {

	/**
	 * getCreatedGipsResultIds treats an ID as a newly created result when it compares at or below
	 * this value. For example, -100000 and -100001 count, while -99999 and positive IDs do not.
	 */
	public final static long NEGATIVE_COUNTER_START = -100000l;
	
	private final MoList gipsResultMos = new MoList();
	private final MoList firmResultMos = new MoList();
	
	/**
	 * These lists are not final because processOperationResult swaps in the deserialized lists. A
	 * reference taken from getPeriodIds or getDates before processing keeps pointing at the old,
	 * empty list.
	 */
	private List<Integer> periodIds = new ArrayList<Integer>();
	private List<Date> dates = new ArrayList<Date>();
	
	private final Integer entityTypeId;
	private final Integer entityId;
	private final Date endDate;
	private final Integer periodId;
	private final Integer periodNumber;
	private final Boolean sinceInception;
	private final Integer currencyId;
	private final Integer referenceSlotId;
	private final Integer returnSettingId;
	private final Boolean accessToAllGipsResults;
	
	/**
	 * These stay null until processOperationResult reads them from the result stream.
	 */
	private Date endDateUsed;
	private Date beginDateUsed;
	
	public GipsResultsOperationContext(Integer entityTypeId, Integer entityId, Date endDate, Integer periodId,
			Integer periodNumber, Boolean sinceInception, Integer currencyId, Integer referenceSlotId, Integer returnSettingId, MoOperationErrorCallback errorCallback, Boolean accessToAllGipsResults) {
		super(OperationConstants.GIPS_COMPOSITE_RESULTS, errorCallback);
		this.entityTypeId = entityTypeId;
		this.entityId = entityId;
		this.endDate = endDate;
		this.periodId = periodId;
		this.periodNumber = periodNumber;
		this.sinceInception = sinceInception;
		this.currencyId = currencyId;
		this.referenceSlotId = referenceSlotId;
		this.returnSettingId = returnSettingId;
		this.accessToAllGipsResults = accessToAllGipsResults;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// The order of fields here is the wire order that Arguments(byte[]) relies on.
		return new Arguments(entityTypeId, entityId, endDate, periodId, periodNumber, sinceInception, currencyId, referenceSlotId, returnSettingId, accessToAllGipsResults).serialise();
	}

	@Override
	public void processOperationResult(byte[] result) {
		
		// The repository covers only these three object types, and MoSerializer uses it to rebuild
		// the MOs in the result.
		ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
				.add(GipsCompositeResultType.INSTANCE)
				.add(GipsFirmResultType.INSTANCE)
				.add(GipsFirmAssocType.INSTANCE)
				.getRepository();
		
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			
			// The stream layout fixes the read order: end date, begin date, period IDs, dates,
			// composite-result MOs, then firm-result MOs. Reading in any other order would cast
			// the wrong object or misparse the MO sections.
			endDateUsed = (Date) inputStream.readObject();
			beginDateUsed = (Date) inputStream.readObject();
			
			periodIds = (List<Integer>) inputStream.readObject();
			dates = (List<Date>) inputStream.readObject();
			
			// Clearing first means a second call replaces the earlier results instead of appending
			// to them.
			gipsResultMos.clear();
			MoSerializer.deserialize(inputStream, repository, gipsResultMos);
			
			firmResultMos.clear();
			MoSerializer.deserialize(inputStream, repository, firmResultMos);
		});
	}

	/**
	 * This returns the field itself, not a copy, so any changes a caller makes affect this
	 * context's state.
	 */
	public List<ManagedObject> getGipsResultMos() {
		return gipsResultMos;
	}

	public List<ManagedObject> getFirmResultMos() {
		return firmResultMos;
	}
	
	public List<Integer> getPeriodIds() {
		return periodIds;
	}
	
	public List<Date> getDates() {
		return dates;
	}

	/**
	 * @return the IDs of the results that were not already existing
	 */
	public Set<Long> getCreatedGipsResultIds() {
		// The ID is cast to Comparable and compared with the long constant through Utils.compare.
		// Only MOs that compare at or below the constant are kept.
		List<ManagedObject> filteredResults = MoUtils.filter(gipsResultMos, mo -> {
			return Utils.compare((Comparable) mo.get(GipsCompositeResultType.ID), NEGATIVE_COUNTER_START) <= 0;
		});
		
		// The HashSet collapses duplicate IDs into one entry.
		return new HashSet<>(MoUtils.getValues(filteredResults, GipsCompositeResultType.ID));
	}

	public Date getEndDateUsed() {
		return endDateUsed;
	}

	public Date getBeginDateUsed() {
		return beginDateUsed;
	}
	
	/**
	 * Holds the request parameters in wire form, built from values on the sending side or rebuilt
	 * from bytes on the receiving side. serialise and the byte-array constructor must keep the
	 * same field order and the same read and write methods for each field.
	 */
	public static class Arguments {
		Integer entityTypeId;
		Integer entityId;
		Date endDate;
		Integer periodId;
		Integer periodNumber;
		private Boolean sinceInception;
		Integer currencyId;
		Integer referenceSlotId;
		Integer returnSettingId;
		
		Boolean accessToAllGipsResults;

		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				// The first two fields are read as primitive ints to match writeInt in serialise.
				// Every other field is read with readObject and may come back null.
				entityTypeId = inputStream.readInt();
				entityId = inputStream.readInt();
				endDate = (Date) inputStream.readObject();
				periodId = (Integer) inputStream.readObject();
				periodNumber = (Integer) inputStream.readObject();
				sinceInception = (Boolean) inputStream.readObject();
				currencyId = (Integer) inputStream.readObject();
				referenceSlotId = (Integer) inputStream.readObject();
				returnSettingId = (Integer) inputStream.readObject();
				accessToAllGipsResults = (Boolean) inputStream.readObject();
			});
		}
		
		public Arguments(Integer entityTypeId, Integer entityId, Date endDate, Integer periodId,
				Integer periodNumber, Boolean sinceInception, Integer currencyId, Integer referenceSlotId, Integer returnSettingId, Boolean accessToAllGipsResults) {
			this.entityTypeId = entityTypeId;
			this.entityId = entityId;
			this.endDate = endDate;
			this.periodId = periodId;
			this.periodNumber = periodNumber;
			this.sinceInception = sinceInception;
			this.currencyId = currencyId;
			this.referenceSlotId = referenceSlotId;
			this.returnSettingId = returnSettingId;
			this.accessToAllGipsResults = accessToAllGipsResults;
		}

		public byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				// writeInt unboxes entityTypeId and entityId, so both must be non-null or a
				// NullPointerException is thrown. The fields written with writeObject may be null.
				outputStream.writeInt(entityTypeId);
				outputStream.writeInt(entityId);
				outputStream.writeObject(endDate);
				outputStream.writeObject(periodId);
				outputStream.writeObject(periodNumber);
				outputStream.writeObject(sinceInception);
				outputStream.writeObject(currencyId);
				outputStream.writeObject(referenceSlotId);
				outputStream.writeObject(returnSettingId);
				outputStream.writeObject(accessToAllGipsResults);
			});
		}

		public Integer getEntityTypeId() {
			return entityTypeId;
		}

		public Integer getEntityId() {
			return entityId;
		}

		public Date getEndDate() {
			return endDate;
		}

		public Integer getPeriodId() {
			return periodId;
		}

		public Integer getPeriodNumber() {
			return periodNumber;
		}

		
		public Boolean getSinceInception() {
			return sinceInception;
		}

		public Integer getCurrencyId() {
			return currencyId;
		}

		public Integer getReferenceSlotId() {
			return referenceSlotId;
		}

		public Integer getReturnSettingId() {
			return returnSettingId;
		}

		/**
		 * This returns a Boolean, so it can be null if null was passed in or deserialized.
		 */
		public Boolean isAccessToAllGipsResults() {
			return accessToAllGipsResults;
		}
	}
	
}
