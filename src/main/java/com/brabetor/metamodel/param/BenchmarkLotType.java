package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

/**
 * A Benchmark Lot is a lot that can be either static or dynamic.
 * <ul>
 * <li>Static Lot: the default lot type
 * <li>Dynamic Lot: content selected by a filter XML stored in the lot
 * </ul>
 * <p>
 * The table of this type is <i>BENCHMARK_LOT</i>.
 */
public class BenchmarkLotType {
	/** Object builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"BenchmarkLot").setTableName("BENCHMARK_LOT");

	/** Type. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The name of the Lot.
	 * <p>
	 * Unique.
	 */
	public static final StringField NAME = FieldFactory
			.init(builder, "name", "BENCH_LOT_NAME").setAsUnique().asString(80);

	/**
	 * Link field of the technical catalog.
	 */
	public static final LinkField TECH_ENTITY_ID = FieldFactory
			.init(builder, "techEntityId", "TECH_TTY_ID")
			.asLink(TechEntityType.INSTANCE);

	/**
	 * Identifier field.
	 * <p>
	 * Mandatory, Key Field.
	 */
	public static final IntegerField BENCH_LOT_ID = FieldFactory
			.init(builder, "benchLotId", "BENCH_LOT_ID").setNullAllowed(false)
			.asInteger();

	/**
	 * Type of the Lot, ie whether it is static or dynamic.
	 * <p>
	 * Mandatory.
	 */
	public static final LinkField LOT_TYPE_ID = FieldFactory
			.init(builder, "lotTypeId", "LOT_TYPE_ID").setNullAllowed(false)
			.setDefaultValue(TStaticDynamicTypeType.MO_STATIC.getId())
			.asSoftLink(TStaticDynamicTypeType.INSTANCE);

	/**
	 * XML filter used in case of a Dynamic Lot.
	 * <p>
	 * Optional.
	 */
	public static final StringField DYNAMIC_LOT_FILTER_XML = FieldFactory
			.init(builder, "dynamicLotFilterXml", "DYNAMIC_LOT_FILTER_XML")
			.setNullAllowed(true).asXml();

	static {
		/* Keys */
		builder.addKey(BENCH_LOT_ID);

		/* Indexes */
		builder.createIndexFromPk();

		/* Object Stringifiers */
		TypeStringifiers.setNamingField(builder, NAME);
		// NAME serves as both the naming field and the code field, so a lot's display label and
		// its code are the same string. Registering NAME as the functional key below relies on it
		// being unique and at most 80 characters. Renaming a lot therefore changes its code and
		// its functional key together. Anything that matches lots by name or code will then stop
		// finding it under the old value.
		TypeStringifiers.setCodeField(builder, NAME);

		/* functional key */
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[] { NAME });
	}
}
