/*
 * Defines an in-memory object type, not backed by a table, for one constituent of a benchmark
 * definition within a period. A constituent is a composite index, share class or benchmark, chosen
 * by ENTITY_TYPE_ID and ENTITY_ID, with its weighting, currency, offsets, share source and return
 * type, and hurdle rate settings. The static block makes ID the key and maps eight editable fields
 * to their counterparts in BenchmarkDefinitionType under a private KeyInfo. It also registers
 * display text for ENTITY_ID and SHARE_SOURCE_ID. getBenchDefGraphicFields lists exactly those
 * eight mapped fields and getBenchDefField resolves each one, so callers can loop over the set to
 * copy values between the two types.
 */
package com.brabetor.client.datamgt.benchmark.characs.graphicmodel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.THurdleRateTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BenchmarkDefinitionGraphicType {

	/**
	 * setNotInDatabase marks the type as living only in memory.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkDefinitionGraphic")
			.setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID")
			.asLink(BenchmarkDefinitionPeriodType.INSTANCE);
	/**
	 * Not nullable, with -1 as the value before an entity is chosen.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID")
			.setDefaultValue(-1).setNullAllowed(false).asInteger();
	/**
	 * Decides which table ENTITY_ID points into; the ENTITY_ID stringifier switches on it.
	 */
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
			.asLink(TEntityTypeType.INSTANCE);
	/**
	 * Declared with the "indexWeighting" name and mapped below to
	 * BenchmarkDefinitionType.INDEX_WEIGHTING.
	 */
	public static final DoubleField CONSTITUENT_WEIGHTING = FieldFactory
			.init(builder, "indexWeighting", "INDEX_WEIGHTING").setNullAllowed(false).asDouble(DoubleFormat.PERCENT);
	public static final BooleanField LOCAL_CURRENCY = FieldFactory.init(builder, "localCurrency", "LOCAL_CURRENCY")
			.asBoolean();
	public static final IntegerField CUR_DAYS_OFFSET = FieldFactory
			.init(builder, "curDaysOffset", "CUR_DAYS_OFFSET").asInteger();
	public static final IntegerField DAY_OFFSET = FieldFactory
			.init(builder, "dayOffset", "DAY_OFFSET").asInteger();
	public static final LinkField SHARE_SOURCE_ID = FieldFactory
			.init(builder, "shareSourceId", "SHARE_SOURCE_ID").setNullAllowed(true)
			.asLink(TSourceHoldingType.INSTANCE);
	public static final LinkField SHARE_RETURN_TYPE_ID = FieldFactory
			.init(builder, "shareReturnTypeId", "SHARE_RETURN_TYPE_ID").setNullAllowed(true)
			.asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);
	/**
	 * Like ID, PERIOD_ID, ENTITY_ID and ENTITY_TYPE_ID, this field and LOAD_INTERNAL_PERF_END_DATE
	 * get no mapping below, so getBenchDefField throws for them.
	 */
	public static final BooleanField LOAD_INTERNAL_PERF = FieldFactory
			.init(builder, "loadInternalPerf", "LOAD_INTERNAL_PERF").setNullAllowed(false)
			.setDefaultValue(Boolean.FALSE).asBoolean();
	public static final DateField LOAD_INTERNAL_PERF_END_DATE = FieldFactory
			.init(builder, "loadInternalPerfEndDate", "LOAD_INTERNAL_PERF_END_DATE").setNullAllowed(true)
			.setDefaultValue(null).asDate();
	public static final DoubleField HURDLE_RATE_PERCENTAGE = FieldFactory
			.init(builder, "hurdleRatePercentage", "HURDLE_RATE_PERCENTAGE").asDouble(DoubleFormat.PERCENT);
	public static final LinkField HURDLE_RATE_TYPE_ID = FieldFactory
			.init(builder, "hurdleRateTypeId", "HURDLE_RATE_TYPE_ID").asLink(THurdleRateTypeType.INSTANCE);

	/**
	 * Each mapped field stores its BenchmarkDefinitionType counterpart under this key; the period
	 * type keeps its own separate key.
	 */
	private static final KeyInfo<Field> BENCH_DEF_FIELD_KEY = TypeKeyInfoGenerator.createKey();

	static {
		// The static block runs after the field initializers above, so every field already exists
		// when it is used here.
		builder.addKey(ID);
		// Each registration here must be matched by an entry in getBenchDefGraphicFields, and the
		// reverse, or a loop over that set hits the exception in getBenchDefField.
		CONSTITUENT_WEIGHTING.registerAdditionalData(BENCH_DEF_FIELD_KEY, BenchmarkDefinitionType.INDEX_WEIGHTING);
		LOCAL_CURRENCY.registerAdditionalData(BENCH_DEF_FIELD_KEY, BenchmarkDefinitionType.LOCAL_CURRENCY);
		CUR_DAYS_OFFSET.registerAdditionalData(BENCH_DEF_FIELD_KEY, BenchmarkDefinitionType.CUR_DAYS_OFFSET);
		DAY_OFFSET.registerAdditionalData(BENCH_DEF_FIELD_KEY, BenchmarkDefinitionType.DAY_OFFSET);
		SHARE_RETURN_TYPE_ID.registerAdditionalData(BENCH_DEF_FIELD_KEY,
				BenchmarkDefinitionType.SHARE_RETURN_TYPE_ID);
		SHARE_SOURCE_ID.registerAdditionalData(BENCH_DEF_FIELD_KEY, BenchmarkDefinitionType.SHARE_SOURCE_ID);
		HURDLE_RATE_PERCENTAGE.registerAdditionalData(BENCH_DEF_FIELD_KEY,
				BenchmarkDefinitionType.HURDLE_RATE_PERCENTAGE);
		HURDLE_RATE_TYPE_ID.registerAdditionalData(BENCH_DEF_FIELD_KEY, BenchmarkDefinitionType.HURDLE_RATE_TYPE_ID);

		// Displays the name of the linked entity, looked up in the moSet in the table chosen by
		// entity type.
		FieldStringifiers.registerStringifier(ENTITY_ID, (benchmarkDefinitionMo, moSet) -> {
			if (benchmarkDefinitionMo == null)
				return null;
			Integer entityType = benchmarkDefinitionMo
					.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID);
			Integer entityId = benchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID);
			// ENTITY_TYPE_ID must be set here, because switching on the Integer unboxes it.
			switch (entityType) {
			case TEntityTypeType.INDEX: { // composite index
				ManagedObject indexMo = moSet
						.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityId));
				// When the entity is not in the moSet, the text is the localized
				// "group.management.restricted" string with the id in brackets, for example
				// "<text> [42]" for id 42.
				if (indexMo == null) {
					return ATRResource.getString("group.management.restricted") + " [" + entityId + "]";
				}
				return indexMo.get(CompositeIndexType.INDEX_NAME);
			}
			case TEntityTypeType.PORTF_SHARE: { // share class
				ManagedObject shareMo = moSet.findMo(KeyBuilder
						.createSingle(PortfolioShareClassType.INSTANCE, entityId));
				if (shareMo == null) {
					return ATRResource.getString("group.management.restricted") + " [" + entityId + "]";
				}
				return shareMo.get(PortfolioShareClassType.NAME);
			}
			case TEntityTypeType.BENCHMARK: { // benchmark
				ManagedObject benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE,
						entityId));
				if (benchMo == null) {
					return ATRResource.getString("group.management.restricted") + " [" + entityId + "]";
				}
				return benchMo.get(BenchmarkType.BENCH_NAME);
			}
			// Entity types other than these three display as null.
			default:
				break;
			}
			return null;
		});
		
		// Gives an empty string, not null, for a missing row and for any entity that is not a
		// share class.
		FieldStringifiers.registerStringifier(SHARE_SOURCE_ID, (benchDefMo, moSet) -> {
			if (benchDefMo == null) {
				return "";
			}
			// the share source only applies to share class entities
			if (!Utils.equals(benchDefMo.get(ENTITY_TYPE_ID), Integer.valueOf(TEntityTypeType.PORTF_SHARE))) {
				return "";
			}
			// For share classes, the linked source row is displayed with the stringifier
			// registered for TSourceHoldingType.
			return new MoLinkStringifier(SHARE_SOURCE_ID,
					TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE)).toString(benchDefMo, moSet);
		});
	}

	/**
	 * @return the concerned field in the benchmark definition for the graphic field
	 *         in parameter
	 */
	public static Field getBenchDefField(Field field) {
		// Unmapped fields, such as ENTITY_ID or LOAD_INTERNAL_PERF, end in InvalidCodeException.
		Field benchDefField = BENCH_DEF_FIELD_KEY.getAdditionalData(field);
		if (benchDefField == null) {
			throw new InvalidCodeException("error !!");
		}
		return benchDefField;
	}

	public static Set<Field> getBenchDefGraphicFields() {
		// Builds a new set on every call, so a caller can change it without affecting other
		// callers.
		return new HashSet<>(Arrays.asList(CONSTITUENT_WEIGHTING, LOCAL_CURRENCY, CUR_DAYS_OFFSET,
				DAY_OFFSET, SHARE_SOURCE_ID, SHARE_RETURN_TYPE_ID, HURDLE_RATE_PERCENTAGE,
				HURDLE_RATE_TYPE_ID));
	}
}
