/*
 * Describes the screen object type for yield curve frames, where one object type serves six
 * screens chosen by the nested Screen enum. Each public factory names one screen and passes the
 * curve plus whichever dates it needs to createMo. createMo sets all five fields and passes null
 * for the ones that screen does not use.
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
 * The nested enum below is also named Screen, so the annotation is written out with its full name.
 */
@com.brabetor.core.metamodel.metadescription.Screen
public class YieldCurveFrameType {
	/**
	 * Each value has exactly one public factory below; view is overloaded, with one form for VIEW
	 * and one for VIEW_DATES.
	 */
	public enum Screen {ADMIN, CHARAC, GENERATE, SIMUL, VIEW, VIEW_DATES};
	
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<YieldCurveFrameType.Screen> SCREEN = FieldFactory.init(builder, "screen", "SCREEN").asBlob(Screen.class);
	public static final BlobField<ManagedObject> CURVE_MO = FieldFactory.init(builder, "curveMo", "CURVE_MO").asBlob(ManagedObject.class);
	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	
	
	/**
	 * Sets DATE to the given date and leaves BEGIN_DATE and END_DATE null, as simulation does for
	 * SIMUL.
	 */
	public static ManagedObject admin(ManagedObject curveMo, Date date) {
		return createMo(curveMo, date, null, null, Screen.ADMIN);
	}

	public static ManagedObject charac(ManagedObject curveMo) {
		return createMo(curveMo, null, null, null, Screen.CHARAC);
	}

	public static ManagedObject generate(ManagedObject curveMo) {
		return createMo(curveMo, null, null, null, Screen.GENERATE);
	}

	public static ManagedObject simulation(ManagedObject curveMo, Date date) {
		return createMo(curveMo, date, null, null, Screen.SIMUL);
	}
	
	public static ManagedObject view(ManagedObject curveMo) {
		return createMo(curveMo, null, null, null, Screen.VIEW);
	}

	/**
	 * Uses VIEW_DATES rather than VIEW, and fills BEGIN_DATE and END_DATE while DATE stays null.
	 * For example, view(curve, d1, d2) yields SCREEN=VIEW_DATES, DATE=null, BEGIN_DATE=d1 and
	 * END_DATE=d2.
	 */
	public static ManagedObject view(ManagedObject curveMo, Date beginDate, Date endDate) {
		return createMo(curveMo, null, beginDate, endDate, Screen.VIEW_DATES);
	}

	/**
	 * Every factory goes through here, so all five fields are set on each object, with null for
	 * the ones a screen does not use.
	 */
	private static ManagedObject createMo(ManagedObject curveMo, Date date,	Date beginDate, Date endDate, Screen screen) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(CURVE_MO, curveMo)
				.set(DATE, date)
				.set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate)
				.set(SCREEN, screen)
				.getMo();
	}
}
