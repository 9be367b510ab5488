/*
 * Defines the TValuationDay typology with twelve day rows plus a -1 default row. Ids 1–6 are the +
 * End of Month variants and 7–12 are plain days, and every row except -1 has en and fr texts. The
 * static block also registers a sort comparator for INSTANCE that maps each row to a
 * ValueComparable key. Callers branch on an id either through visit, which calls exactly one
 * DayVisitor method, or through isWithEndOfMonth.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Definition of Valuation Day
 *
 */
public class TValuationDayType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TValuationDay", "T_VALUATION_DAY", "VALUATION_DAY_ID", true, true, TypologyTypeBuilder.initCodeNameLength(255, 255));	

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);
	
	public static final int DEFAULT_ID = -1;

	public static final int MONDAY_EOM_ID = 1;
	public static final int TUESDAY_EOM_ID = 2;
	public static final int WEDNESDAY_EOM_ID = 3;
	public static final int THURSDAY_EOM_ID = 4;
	public static final int FRIDAY_EOM_ID = 5;
	public static final int SUNDAY_EOM_ID = 6;
	
	public static final int MONDAY_ID = 7;
	public static final int TUESDAY_ID = 8;
	public static final int WEDNESDAY_ID = 9;
	public static final int THURSDAY_ID = 10;
	public static final int FRIDAY_ID = 11;
	public static final int SUNDAY_ID = 12;
	
		
	/**
	 * Only the Monday, Wednesday and Friday end-of-month rows are kept in fields and created here,
	 * before the static block. The other three end-of-month rows are added there, after the plain
	 * days.
	 */
	public static final MoTTypoType MO_MONDAY_EOM = builder.addInitialMo(MONDAY_EOM_ID, "Monday + End of Month", "Monday + End of Month");
	public static final MoTTypoType MO_WEDNESDAY_EOM = builder.addInitialMo(WEDNESDAY_EOM_ID, "Wednesday + End of Month", "Wednesday + End of Month");
	public static final MoTTypoType MO_FRIDAY_EOM = builder.addInitialMo(FRIDAY_EOM_ID, "Friday + End of Month", "Friday + End of Month");

	

	
	static {

		builder.addInitialMo(DEFAULT_ID, "-", "-", "-");
		
		builder.addInitialMo(MONDAY_ID, "Monday", "Monday");
		builder.addInitialMo(TUESDAY_ID, "Tuesday", "Tuesday");
		builder.addInitialMo(WEDNESDAY_ID, "Wednesday", "Wednesday");
		builder.addInitialMo(THURSDAY_ID, "Thursday", "Thursday");
		builder.addInitialMo(FRIDAY_ID, "Friday", "Friday");
		builder.addInitialMo(SUNDAY_ID, "Sunday", "Sunday");

		builder.addInitialMo(TUESDAY_EOM_ID, "Tuesday + End of Month", "Tuesday + End of Month");
		builder.addInitialMo(THURSDAY_EOM_ID, "Thursday + End of Month", "Thursday + End of Month");
		builder.addInitialMo(SUNDAY_EOM_ID, "Sunday + End of Month", "Sunday + End of Month");
		
		
		builder.addLgMo(MONDAY_ID, "en", "Monday");
		builder.addLgMo(MONDAY_ID, "fr", "Lundi");
		
		builder.addLgMo(TUESDAY_ID, "en", "Tuesday");
		builder.addLgMo(TUESDAY_ID, "fr", "Mardi");
		
		builder.addLgMo(WEDNESDAY_ID, "en", "Wednesday");
		builder.addLgMo(WEDNESDAY_ID, "fr", "Mercredi");
		
		builder.addLgMo(THURSDAY_ID, "en", "Thursday");
		builder.addLgMo(THURSDAY_ID, "fr", "Jeudi");
		
		builder.addLgMo(FRIDAY_ID, "en", "Friday");
		builder.addLgMo(FRIDAY_ID, "fr", "Vendredi");
		
		builder.addLgMo(SUNDAY_ID, "en", "Sunday");
		builder.addLgMo(SUNDAY_ID, "fr", "Dimanche");

		builder.addLgMo(MONDAY_EOM_ID, "en", "Monday + End of Month");
		builder.addLgMo(MONDAY_EOM_ID, "fr", "Lundi + fin de mois");

		builder.addLgMo(TUESDAY_EOM_ID, "en", "Tuesday + End of Month");
		builder.addLgMo(TUESDAY_EOM_ID, "fr", "Mardi + fin de mois");
		
		builder.addLgMo(WEDNESDAY_EOM_ID, "en", "Wednesday + End of Month");
		builder.addLgMo(WEDNESDAY_EOM_ID, "fr", "Mercredi + fin de mois");
		
		builder.addLgMo(THURSDAY_EOM_ID, "en", "Thursday + End of Month");
		builder.addLgMo(THURSDAY_EOM_ID, "fr", "Jeudi + fin de mois");
		
		builder.addLgMo(FRIDAY_EOM_ID, "en", "Friday + End of Month");
		builder.addLgMo(FRIDAY_EOM_ID, "fr", "Vendredi + fin de mois");
		
		builder.addLgMo(SUNDAY_EOM_ID, "en", "Sunday + End of Month");
		builder.addLgMo(SUNDAY_EOM_ID, "fr", "Dimanche + fin de mois");

		// end-of-month days are sorted after all plain days
		Comparators.registerComparator(INSTANCE, (ManagedObject mo, ReadOnlyMoSet contextObjects, MoDescriptionHandler descriptionHandler) -> {
				// A null row gets key -2, below the default id -1, so it has the lowest key of
				// all.
				if (mo == null)
					return new ValueComparable(-2);
	
				// Unboxing throws NullPointerException if the row's id value is null.
				int value = (Integer) mo.get((Field) ID);
				if(isWithEndOfMonth(value)) {
					// The offset is the count of initial rows at the moment of comparison. If
					// getInitialMos holds the 13 rows registered above, Monday + End of Month (id
					// 1) gets key 14 while Sunday (id 12) keeps 12. The ordering holds only while
					// this count exceeds 12, the largest plain id.
					value += INSTANCE.getInitialMos().size();
				}
				
				return new ValueComparable(value);
		});
	}

	/**
	 * Wraps one sort key; compareTo hands both keys to Utils.compare.
	 */
	private static class ValueComparable implements Comparable<Object> {

		private final Integer value;

		public ValueComparable(int value) {
			this.value = value;
		}

		@Override
		public int compareTo(Object o) {
			// This cast throws ClassCastException if the other object is not a ValueComparable.
			ValueComparable cmp = (ValueComparable) o;
			return Utils.compare(value, cmp.value);
		}
	}
	
	/**
	 * Has one callback per valuation-day id; visitUnknown receives -1 and any id without its own
	 * method.
	 */
	public interface DayVisitor {
		void visitMondayEom();
		void visitTuesdayEom();
		void visitWednesdayEom();
		void visitThursdayEom();
		void visitFridayEom();
		void visitSundayEom();
		void visitMonday();
		void visitTuesday();
		void visitWednesday();
		void visitThursday();
		void visitFriday();
		void visitSunday();
		
		void visitUnknown();
	}
		
	public static void visit(int dayId, DayVisitor dayVisitor) {
		
		// The switch compiles because the ids are static final int constants. A new id without a
		// case falls into default and reaches visitUnknown.
		switch (dayId) {
			case MONDAY_EOM_ID:
				dayVisitor.visitMondayEom();
				break;
				
			case TUESDAY_EOM_ID:
				dayVisitor.visitTuesdayEom();
				break;
				
			case WEDNESDAY_EOM_ID:
				dayVisitor.visitWednesdayEom();
				break;

			case THURSDAY_EOM_ID:
				dayVisitor.visitThursdayEom();
				break;
				
			case FRIDAY_EOM_ID:
				dayVisitor.visitFridayEom();
				break;

			case SUNDAY_EOM_ID:
				dayVisitor.visitSundayEom();
				break;

			case MONDAY_ID:
				dayVisitor.visitMonday();
				break;	
			
			case TUESDAY_ID:
				dayVisitor.visitTuesday();
				break;

			case WEDNESDAY_ID:
				dayVisitor.visitWednesday();
				break;

				
			case THURSDAY_ID:
				dayVisitor.visitThursday();
				break;

			case FRIDAY_ID:
				dayVisitor.visitFriday();
				break;

				
			case SUNDAY_ID:
				dayVisitor.visitSunday();
				break;
				
			default:
				dayVisitor.visitUnknown();
				break;
		}
		
	}
	
	public static boolean isWithEndOfMonth(int valuationDayId) {

		// The list is rebuilt on each call. For example, isWithEndOfMonth(3) is true, while
		// isWithEndOfMonth(9) and isWithEndOfMonth(-1) are false.
		List<Integer> withEndOfMonthIds = Arrays.asList(MONDAY_EOM_ID, TUESDAY_EOM_ID, WEDNESDAY_EOM_ID, THURSDAY_EOM_ID, FRIDAY_EOM_ID, SUNDAY_EOM_ID);
		return withEndOfMonthIds.contains(valuationDayId);
		
		
	}

	
}
