/*
 * Packs a period-setting simulation request into bytes, rebuilds a context from those bytes, and
 * holds the result that comes back. The caller builds the context with a setting id, a MoSet, a
 * date interval and a frequency id. getArgumentsImpl writes the four scalar values and then three
 * groups of objects taken from the MoSet: period settings, their associations and their limit
 * associations. deserializeArguments reads them back in the same sequence into a new MoSet.
 * processOperationResult reads one serialized Result object, which maps dates to arrays of period
 * ids and holds the set of period ids found.
 */
package com.brabetor.interfaces.datamgt.operations.periodsetting;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingLimitAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * OperationContext for "Periods setting" simulation
 */
public class PeriodsSettingOperationContext extends AbstractMoOperationContext {

	/* Arguments */
	private final Integer periodSettingId;
	/**
	 * Only part of this set is sent: getArgumentsImpl writes just its objects of the three
	 * period-setting types.
	 */
	private final MoSet moSet;
	private final Date beginDate;
	private final Date endDate;
	private final Integer frequencyId;

	/*
	 * Result :
	 * 1- a Map associating each date of the interval with the matching periods according to the period setting
	 * 2- the IDs of the encountered periods
	 */
	private Result periodIdsByDate;

	public PeriodsSettingOperationContext(Integer periodSettingId, MoSet moSet, Date beginDate, Date endDate,
			Integer frequencyId, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.PERIODS_SETTING_SIMU, errorCallback);
		this.periodSettingId = periodSettingId;
		this.moSet = moSet;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.frequencyId = frequencyId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// The four scalars are written before the object groups, and deserializeArguments reads
		// them back with casts in exactly this sequence, so adding or moving a write here must be
		// mirrored there.
		return SerializationUtils.serializeInByteArray((ObjectOutputStream outputStream) -> {
			 // Order does matter here
			outputStream.writeObject(periodSettingId);
			outputStream.writeObject(beginDate);
			outputStream.writeObject(endDate);
			outputStream.writeObject(frequencyId);
			// The groups follow a fixed sequence, and only the closing limit-association group is
			// passed false; the reading loop in deserializeArguments stops when
			// MoSerializer.deserialize returns false.
			MoSerializer.serialize(outputStream, 
									PeriodSettingType.INSTANCE, 
									PeriodSettingType.INSTANCE.getFields(), 
								 	moSet.getAll(PeriodSettingType.INSTANCE), 
								 	true);
			MoSerializer.serialize(outputStream, 
									PeriodSettingAssocType.INSTANCE, 
									PeriodSettingAssocType.INSTANCE.getFields(), 
									moSet.getAll(PeriodSettingAssocType.INSTANCE), 
									true);
			MoSerializer.serialize(outputStream, 
									PeriodSettingLimitAssocType.INSTANCE, 
									PeriodSettingLimitAssocType.INSTANCE.getFields(), 
									moSet.getAll(PeriodSettingLimitAssocType.INSTANCE), 
									false);
		});
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Expects the bytes to hold a single serialized Result, and any other type fails at the
		// cast; periodIdsByDate stays null until this runs.
		periodIdsByDate = SerializationUtils.deserializeFromByteArrayWithOutput(result, inputStream -> {
			return (Result) inputStream.readObject();
		});
	}

	public MoSet getMoSet() {
		return moSet;
	}
	
	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Integer getFrequencyId() {
		return frequencyId;
	}

	public Result getPeriodIdsByDate() {
		return periodIdsByDate;
	}
	
	/**
	 * Static counterpart of getArgumentsImpl that rebuilds a context from its argument bytes; the
	 * rebuilt context gets MoOperationErrorCallback.NULL as its error callback.
	 */
	public static PeriodsSettingOperationContext deserializeArguments(byte[] args) {
		return SerializationUtils.deserializeFromByteArrayWithOutput(args, inputStream -> {
			// Order does matter here
			Integer periodSettingId = (Integer) inputStream.readObject();
			Date beginDate = (Date) inputStream.readObject();
			Date endDate = (Date) inputStream.readObject();
			Integer frequencyId = (Integer) inputStream.readObject();
			MoList mos = new MoList();
			while (MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), mos));
			// Objects of all three types land in one MoSet, so the rebuilt context holds only the
			// period-setting objects that were sent, not the rest of the sender's set.
			MoSet moSet = MoSetBuilder.init().addAll(mos).getMoSet();
			return new PeriodsSettingOperationContext(periodSettingId, moSet, beginDate, endDate, frequencyId, MoOperationErrorCallback.NULL);
		});
	}
	
	/*
	 * This class is used to store the result of the period setting simulations
	 */
	public static class Result implements Serializable {

		/**
		 * Each date maps to an int array of period ids; Result is read with readObject, so its
		 * fields must stay serializable.
		 */
		private Map<Date, int[]> periodsByDate = new HashMap<>();
		// Encountered periods (their ID)
		private Set<Integer> encounteredPeriods = new HashSet<>();

		public Result() {
		}
	
		/**
		 * Keeps the given map and set references as they are; no copy is made.
		 */
		public Result(Map<Date, int[]> periodsByDate, Set<Integer> encounteredPeriods) {
			this.periodsByDate = periodsByDate;
			this.encounteredPeriods = encounteredPeriods;
		}

		public Map<Date, int []> getPeriodsByDate() {
			return periodsByDate;
		}

		public Set<Integer> getEncounteredPeriods() {
			return encounteredPeriods;
		}
	}

	public Integer getPeriodSettingId() {
		return periodSettingId;
	}
}
