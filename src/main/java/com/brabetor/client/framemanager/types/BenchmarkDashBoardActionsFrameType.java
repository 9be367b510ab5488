/*
 * Defines a frame object that carries a benchmark managed object, which of five dashboard screens
 * to show, and an optional date range. Two frameMo overloads build it, and the shorter one leaves
 * both dates unset.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

/**
 * The annotation is written fully qualified, while the simple name Screen in this file refers to
 * the nested enum that the SCREEN field and both overloads use.
 */
@com.brabetor.core.metamodel.metadescription.Screen
public class BenchmarkDashBoardActionsFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("benchmarkDashBoardActionsFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final BlobField<ManagedObject> BENCH_MO = FieldFactory.init(builder, "benchMo", "BENCH_MO").asBlob(ManagedObject.class);
	public static final BlobField<Screen> SCREEN = FieldFactory.init(builder, "screen", "SCREEN").asBlob(Screen.class);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	public static ManagedObject frameMo(ManagedObject benchMo, Screen screen) {
		return ManagedObjectBuilder.init(INSTANCE).set(BENCH_MO, benchMo).set(SCREEN, screen).getMo();
	}
	
	public static ManagedObject frameMo(ManagedObject benchMo, Screen screen, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(BENCH_MO, benchMo).set(SCREEN, screen).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}

	/**
	 * These constants are the values the SCREEN blob field, typed to this enum, can hold.
	 */
	public static enum Screen {
		CLASSIFIED_WEIGHT, SETTING, VALUATION, COMPOSITE_LINKS, CONFIGS;
	}
}
