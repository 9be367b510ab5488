/*
 * Maps the table BENCHMARK_TYPOGEN, which assigns one typology value to a benchmark for each
 * typology type, with optional begin and end dates. The primary key (BENCH_ID, TYPOGEN_TYPE_ID)
 * allows one value per type per benchmark. Audit info and typology field-value metadata are
 * attached to the type. BenchmarkTypogenAuditType compares audit values against this type's name
 * and table name.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class BenchmarkTypogenType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkTypogen")
			.setTableName("BENCHMARK_TYPOGEN");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID") //
			.asLink(BenchmarkType.INSTANCE);
	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID") //
			.asSoftLink(TTypogenTypeType.INSTANCE);
	public static final IntegerField TYPOGEN_VALUE_ID = FieldFactory.init(builder, "typogenValueId", "TYPOGEN_VALUE_ID") //
			.setNullAllowed(false).asInteger();
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE") //
			.asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE") //
			.asDate();

	static {
		// Key order is benchmark first, then typology type. createIndexFromPk builds its index
		// from the fields added here.
		builder.addKey(BENCH_ID);
		builder.addKey(TYPOGEN_TYPE_ID);
		builder.createIndexFromPk();

		// The foreign key is created in post-initialisation, not at once. Its pairs point
		// (TYPOGEN_VALUE_ID, TYPOGEN_TYPE_ID) at TTypogenValue's composite key (ID,
		// TYPOGEN_TYPE_ID).
		builder.postInit(
				() -> builder.createForeignKey("FK_BENCHMAR_BENCHMARK_T_TYPOGE")
						.add(TYPOGEN_VALUE_ID, TTypogenValueType.ID)
						.add(TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_TYPE_ID) //
		);

		INSTANCE.registerAdditionalData(AuditInfo.ID, new BenchmarkTypogenAuditInfo());
		// Lets typology code find the column that stores the chosen value id.
		INSTANCE.registerAdditionalData(TTypogenCharacteristicType.FieldValue.ID, new FieldValue());
	}

	public static class FieldValue implements TTypogenCharacteristicType.FieldValue {
		@Override
		public Field getLinkField() {
			return TYPOGEN_VALUE_ID;
		}

	}
}
