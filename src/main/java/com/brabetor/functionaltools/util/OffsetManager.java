/*
 * Loads, once at construction, every frequency row that is not a period, and keeps per frequency
 * id its missing-data threshold and its day count. getOffset returns the threshold as an offset,
 * with fixed fallbacks when no frequency is given. getMaxMissingValues adds the threshold and the
 * day count.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffsetManager {

	private static final int DAYS_OFFSET = 5;
	/**
	 * Fallback for ids not in the map, including period rows that the constructor skips; both
	 * values are null.
	 */
	private static final KeyPair<Integer,Integer> DEFAULT_OFFSET_AND_DAYS_COUNT  = new KeyPair<>(null, null);
	
	private final Map<Integer, KeyPair<Integer,Integer>> offsetByFrequencyId = new HashMap<>();
	public static final int MAX_OFFSET = 15;
	
			
	public OffsetManager(Db db) {
		List<ManagedObject> list = db.getQueryBuilder(TFrequencyType.INSTANCE, Constraint.NULL_CONSTRAINT).selectAll().getQuery().executeAsMoList();
		for(ManagedObject frequencyMo : list) {
			// Rows whose IS_PERIOD is null count as frequencies, not periods.
			if(isFrequency(frequencyMo)) {
				offsetByFrequencyId.put((Integer) frequencyMo.get((Field) TFrequencyType.ID), new KeyPair<>((Integer) frequencyMo.get((Field) TFrequencyType.MISSING_DATA_THRESHOLD), (Integer) frequencyMo.get((Field) TFrequencyType.DAYS_NUMBER)));
			}
		}
	}
	
	public int getOffset(Integer frequencyId, boolean withMaxOffset) {
		// With no frequency the offset is MAX_OFFSET (15) when the caller asks for the maximum,
		// else DAYS_OFFSET (5); withMaxOffset is ignored once an id is given.
		if(frequencyId == null) {
			if(withMaxOffset) {
				return MAX_OFFSET;
			}
			return DAYS_OFFSET;
		}
		KeyPair<Integer,Integer> offsetAndDaysCount = offsetByFrequencyId.getOrDefault(frequencyId, DEFAULT_OFFSET_AND_DAYS_COUNT);
		return IntegerUtils.getInt(offsetAndDaysCount.getFirst());
	}
	
	public int getMaxMissingValues(int frequencyId){
		KeyPair<Integer,Integer> offsetAndDaysCount = offsetByFrequencyId.getOrDefault(frequencyId, DEFAULT_OFFSET_AND_DAYS_COUNT);
		Integer missingDataThreshold = offsetAndDaysCount.getFirst();
		Integer dayCount = offsetAndDaysCount.getSecond();
		// For example, a threshold of 3 and a day count of 7 gives 10.
		return IntegerUtils.add(missingDataThreshold, dayCount);
	}
	
	private boolean isFrequency(ManagedObject frequencyMo) {
		return BooleanUtils.isFalseOrNull((Boolean) frequencyMo.get((Field) TFrequencyType.IS_PERIOD));
	}
}
