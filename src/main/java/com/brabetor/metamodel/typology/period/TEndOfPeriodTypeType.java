package com.brabetor.metamodel.typology.period;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.typology.internaltypology.TDayType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * System type containing the end of period type nomenclature.
 */
public class TEndOfPeriodTypeType {

	/** Builder. */
	private static final ObjectTypeBuilder BUILDER = new ObjectTypeBuilder("TEndOfPeriodType").setTableName("T_END_OF_PERIOD_TYPE").setAsSystem()
			.setAsTypology();

	/** The instance for this object type. */
	public static final ObjectType INSTANCE = TEndOfPeriodTypeType.BUILDER.getObjectType();

	/** Fields :<ul>
	 * <li>ID : the (unique) id for a end of period type.</li>
	 * <li>EXT_CODE : short described code for end of period type.</li>
	 * <li>EXT_NAME : long described name for end of period type.</li>
	 * </ul>
	 */
	public static final IntegerField ID = FieldFactory.init(BUILDER, "id", "ID").setNullAllowed(false).asInteger();
	/**
	 * Both the code and the name are declared unique, so two end of period types cannot share
	 * either value.
	 */
	public static final StringField EXT_CODE = FieldFactory.init(BUILDER, "extCode", "EXT_CODE").setAsUnique().asString();
	public static final StringField EXT_NAME = FieldFactory.init(BUILDER, "extName", "EXT_NAME").setAsUnique().asString(80);

	/** Id {@value}. */
	public static final int END_OF_DAY_ID = 1;
	/** Id {@value}. */
	public static final int END_OF_WEEK_ID = 2;
	/** Id {@value}. */
	public static final int END_OF_MONTH_ID = 3;
	/** Id {@value}. */
	public static final int END_OF_QUARTER_ID = 4;
	/** Id {@value}. */
	public static final int END_OF_YEAR_ID = 5;

	/** Construct a TEndOfPeriodTypeType object type.*/
	static {
		// Pk definition
		BUILDER.addKey(ID);
		// Builds the index from the primary key, so the key must be added before this call.
		BUILDER.createIndexFromPk();

		// Field definition
		TypeStringifiers.setCodeField(BUILDER, EXT_CODE);
		// The displayed name comes from the resource bundle, looked up by EXT_CODE, and not from
		// the stored EXT_NAME; a null object shows as an empty string.
		TypeStringifiers.setNamingField(BUILDER, EXT_NAME, (mo, moSet) -> (mo == null) ? "" : ATRResource.getString(mo.get(EXT_CODE)));

		// These rows exist only because the constructor registers itself in the builder, so the
		// created objects need not be kept.
		new MoEndOfPeriodType(END_OF_DAY_ID, "End of day", "EndOfDay");
		new MoEndOfPeriodType(END_OF_WEEK_ID, "End of week", "EndOfWeek");
		new MoEndOfPeriodType(END_OF_MONTH_ID, "End of month", "EndOfMonth");
		new MoEndOfPeriodType(END_OF_QUARTER_ID, "End of quarter", "EndOfQuarter");
		new MoEndOfPeriodType(END_OF_YEAR_ID, "End of year", "EndOfYear");
	}

	/**
	 * Managed object of an end of period type, registered in the builder on creation.
	 */
	public static class MoEndOfPeriodType extends WritableManagedObject {
		/** constructor. */
		public MoEndOfPeriodType(final int id, final String name, final String code) {
			// INSTANCE is assigned before the static block runs, so it is already set while these
			// rows are built.
			super(TEndOfPeriodTypeType.INSTANCE);
			set(TEndOfPeriodTypeType.ID, id);
			set(TEndOfPeriodTypeType.EXT_CODE, code);
			set(TEndOfPeriodTypeType.EXT_NAME, name);
			// Registration is the last step, so the row is added with its id, code and name
			// already set.
			TEndOfPeriodTypeType.BUILDER.add(this);
		}
	}

	/**
	 * iteratively check if calculDate is end of period in order to retrieve corresponding periods end.
	 * @param calculDate date to check. cannot be null.
	 * @param endOfWeekDayType end of week day type (day numbers). cannot be null.
	 * @return end of period type list that calculDate is part of. not null.
	 */
	public static List<Integer> retrieveEndOfPeriodType(Date calculDate, Integer endOfWeekDayType) {
		// The list is built in increasing id order, from day to year, because each id is appended
		// only in that order.
		List<Integer> endOfPeriodTypeIds = new ArrayList<>();

		// Every date is the end of its day, so the result is never empty.
		endOfPeriodTypeIds.add(END_OF_DAY_ID);

		// The checks are independent, so one date can match several periods; 31 December that is
		// also a week end gives [1, 2, 3, 4, 5].
		if (TDayType.isEndOfWeek(calculDate, endOfWeekDayType)) {
			endOfPeriodTypeIds.add(END_OF_WEEK_ID);
		}

		if (DateUtils.isEndOfMonth(calculDate)) {
			endOfPeriodTypeIds.add(END_OF_MONTH_ID);
		}

		if (DateUtils.isQuarterEnd(calculDate)) {
			endOfPeriodTypeIds.add(END_OF_QUARTER_ID);
		}

		if (DateUtils.isEndOfYear(calculDate)) {
			endOfPeriodTypeIds.add(END_OF_YEAR_ID);
		}

		return endOfPeriodTypeIds;
	}
}
