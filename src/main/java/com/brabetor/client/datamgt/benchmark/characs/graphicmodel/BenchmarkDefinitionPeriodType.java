/*
 * Defines an in-memory object type for a benchmark definition period. A period has a required
 * begin date, an optional end date and a first rebalanced date, and is keyed by ID. The static
 * block registers the display label for periods and maps each date field to its
 * BenchmarkDefinitionType counterpart; getBenchDefField reads that mapping back. The description
 * panel uses this type as its entity type and reads BEGIN_DATE from the selected period.
 */
package com.brabetor.client.datamgt.benchmark.characs.graphicmodel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class BenchmarkDefinitionPeriodType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkDefinitionPeriod")
			.setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	public static final DateField FIRST_REBALANCED_DATE = FieldFactory
			.init(builder, "firstRebalancedDate", "FIRST_REBALANCED_DATE").asDate();

	/**
	 * This key is separate from the one in the graphic type, so getBenchDefField here resolves
	 * only the three date fields of this class.
	 */
	private static final KeyInfo<Field> BENCH_DEF_FIELD_KEY = TypeKeyInfoGenerator.createKey();

	static {
		builder.addKey(ID);
		// Label is the localized "Period" text, " : " and the begin date, then " - " and the end
		// date only when one is set, for example "<Period> : <begin> - <end>" for a closed period.
		TypeStringifiers.registerStringifier(INSTANCE, (benchmarkDefinitionPeriodMo, moSet) -> {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(ATRResource.getString("Period")).append(" : ");
			Date beginDate = benchmarkDefinitionPeriodMo
					.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
			stringBuilder.append(DateUtils.format(beginDate));
			Date endDate = benchmarkDefinitionPeriodMo.get(BenchmarkDefinitionPeriodType.END_DATE);
			if (endDate != null) {
				stringBuilder.append(" - ").append(DateUtils.format(endDate));
			}
			return stringBuilder.toString();
		});
		// BEGIN_DATE is mapped but left out of getBenchDefPeriodFields, so loops over that set
		// skip it while getBenchDefField(BEGIN_DATE) still resolves.
		BEGIN_DATE.registerAdditionalData(BENCH_DEF_FIELD_KEY,
				BenchmarkDefinitionType.BEGIN_DATE);
		END_DATE.registerAdditionalData(BENCH_DEF_FIELD_KEY, BenchmarkDefinitionType.END_DATE);
		FIRST_REBALANCED_DATE.registerAdditionalData(BENCH_DEF_FIELD_KEY,
				BenchmarkDefinitionType.FIRST_REBALANCED_DATE);
	}

	/**
	 * A new set on each call, holding only the two optional dates.
	 */
	public static Set<Field> getBenchDefPeriodFields() {
		return new HashSet<>(Arrays.asList(END_DATE, FIRST_REBALANCED_DATE));
	}

	/**
	 * @return the concerned field in the benchmark definition for the period field
	 *         in parameter
	 */
	public static Field getBenchDefField(Field field) {
		Field benchDefField = BENCH_DEF_FIELD_KEY.getAdditionalData(field);
		if (benchDefField == null) {
			// ID has no mapping, so it ends here with InvalidCodeException.
			throw new InvalidCodeException("error !!");
		}
		return benchDefField;
	}
}
