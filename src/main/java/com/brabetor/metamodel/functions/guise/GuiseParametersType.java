/*
 * Declares the GuiseParameters object type over table GUISE_PARAMETERS and fills it with twelve
 * fixed rows, each with an annual return and volatility for a guise category. The shared builder
 * collects the fields as the static initializers run in textual order. The static block then sets
 * the key, builds the index and registers the seed rows through the nested managed-object class.
 */
package com.brabetor.metamodel.functions.guise;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.metamodel.typology.TGuiseCategoryType;

import java.util.Date;

public class GuiseParametersType {

	/**
	 * This must stay the first static field, because INSTANCE and every field below read it while
	 * the class initializes.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GuiseParameters").setTableName("GUISE_PARAMETERS");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField GUISE_CATEGORY_ID = FieldFactory.init(builder, "guiseCategoryId", "GUISE_CATEGORY_ID").asLink(TGuiseCategoryType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();

	public static final DoubleField ANNUAL_RETURN = FieldFactory.init(builder, "annualReturn", "ANNUAL_RETURN").asDouble();
	public static final DoubleField ANNUAL_VOLATILITY = FieldFactory.init(builder, "annualVolatility", "ANNUAL_VOLATILITY").asDouble();

	static {

		// The block runs after every field initializer above it, so ID and the other fields are
		// already set when the seed rows use them; moved above the declarations, it would pass
		// nulls to set.
		builder.addKey(ID);
		builder.createIndexFromPk();

		// seeds
		new MoGuiseParam(1, 1, 0.037, 0.006);
		new MoGuiseParam(2, 2, 0.042, 0.044);
		new MoGuiseParam(3, 3, 0.083, 0.255);
		new MoGuiseParam(4, 4, 0.062, 0.129);
		new MoGuiseParam(5, 5, 0.083, 0.305);
		new MoGuiseParam(6, 6, 0.067, 0.118);
		new MoGuiseParam(7, 7, 0.037, 0.104);
		new MoGuiseParam(8, 8, 0.042, 0.113);
		new MoGuiseParam(9, 9, 0.083, 0.275);
		new MoGuiseParam(10, 10, 0.062, 0.166);
		new MoGuiseParam(11, 11, 0.083, 0.322);
		new MoGuiseParam(12, 12, 0.067, 0.157);

	}

	/**
	 * Each construction creates one row of INSTANCE and adds it to the shared builder, so an
	 * instance created outside the static block would add an extra row.
	 */
	private static class MoGuiseParam extends WritableManagedObject {

		private MoGuiseParam(int id, int guiseCategoryId, Double annualReturn, Double annualVolatility) {

			// Every seed gets new Date(0L), the epoch start, as its begin date to meet the
			// non-null rule, plus a null end date; add comes last so the row is registered only
			// once all values are set.
			super(INSTANCE);

			set(ID, id);
			set(GUISE_CATEGORY_ID, guiseCategoryId);
			set(BEGIN_DATE, new Date(0L));
			set(END_DATE, null);

			set(ANNUAL_RETURN, annualReturn);
			set(ANNUAL_VOLATILITY, annualVolatility);

			builder.add(this);
		}
	}
}
