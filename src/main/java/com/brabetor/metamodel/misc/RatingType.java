/*
 * Defines a deprecated reference type for credit ratings, stored in the RATING table and filled
 * with a fixed set of rows for three agency ids plus a placeholder row. The static block sets the
 * composite key, makes CODE the text shown for a rating, and registers a comparator and a
 * stringifier. It then creates the seed rows, and each row adds itself to the builder from
 * MoRatingType's constructor. The field constants must exist before those rows are made, and
 * textual static initialization order ensures this. RatingMoComparableProvider orders ratings by
 * LEVEL and falls back to CODE when both levels are null.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.TRatingAgencyType;

@Deprecated
public class RatingType {

	/**
	 * A seeded rating row; its constructor stores the given values and registers the row with the
	 * builder, so each instance created becomes part of the type's data. It never sets LEVEL.
	 */
	public static class MoRatingType extends WritableManagedObject {

		MoRatingType(int agcId, Integer rtgId, String code, Integer term, String name) {
			super(RatingType.INSTANCE);
			set(RATING_AGENCY_ID, agcId);
			set(RTG_ID, rtgId);
			set(CODE, code);
			set(NAME, name);
			set(TERM, term);
			// Registering inside the constructor is what gives effect to the bare new expressions
			// in the static block, whose results are discarded.
			builder.add(this);
		}
	}

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Rating").setTableName("RATING");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField RATING_AGENCY_ID = FieldFactory.init(builder, "ratingAgencyId","RTGAG_ID").asLink(TRatingAgencyType.INSTANCE);
	public static final IntegerField RTG_ID = FieldFactory.init(builder, "rtgId","RTG_ID").setNullAllowed(false).asInteger();
	public static final StringField CODE = FieldFactory.init(builder, "code","RTG_CODE").setNullAllowed(false).asString(20);
	public static final StringField NAME = FieldFactory.init(builder, "name","RTG_NAME").asString(1000);
    public static final IntegerField TERM = FieldFactory.init(builder, "term","RTG_TERM").asInteger();
    /**
     * Explicitly nullable and unset on every seeded row, so comparing two seeded ratings always
     * reaches the CODE branch of RatingComparable.
     */
    public static final IntegerField LEVEL = FieldFactory.init(builder, "level","RTG_LEVEL").setNullAllowed(true).asInteger();

	static {
		// The key is RTG_ID then RATING_AGENCY_ID; the seed ids run 1 to 73 with no repeats across
		// agencies, plus -1 for the placeholder.
		builder.addKey(RTG_ID);
		builder.addKey(RATING_AGENCY_ID);
		builder.createIndexFromPk();
		// CODE is both naming and code field even though seed codes repeat: "B" is id 15 and id 25
		// for agency 1, and "NR" appears once per agency, so only RTG_ID tells such rows apart.
		TypeStringifiers.setNamingField(builder, CODE);
		TypeStringifiers.setCodeField(builder, CODE);
		// The same provider class is registered for the whole type and for LEVEL, each with its
		// own instance; the provider holds no state, so both give the same ordering.
		Comparators.registerComparator(INSTANCE, new RatingMoComparableProvider());
        Comparators.registerComparator(LEVEL, new RatingMoComparableProvider());
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject ratingMo, ReadOnlyMoSet moSet) {
				// A null rating renders as an empty string instead of failing.
				return ratingMo == null ? "" : ratingMo.get(CODE);
			}
		});

		// Placeholder row: agency and id are both -1, the code is "-", there is no term and the
		// name is empty.
		new MoRatingType(-1, -1, "-", null, "");

		// In the seed data TERM is 1 where the name starts with LT_, 0 where it starts with ST_,
		// and null for the closing NR row; agencies 2 and 3 follow the same pattern.
		new MoRatingType(1, 1, "AAA", 1, "LT_AAA");
		new MoRatingType(1, 2, "AA+", 1, "LT_AA+");
		new MoRatingType(1, 3, "AA", 1, "LT_AA");
		new MoRatingType(1, 4, "AA-", 1, "LT_AA-");
		new MoRatingType(1, 5, "A+", 1, "LT_A+");
		new MoRatingType(1, 6, "A", 1, "LT_A");
		new MoRatingType(1, 7, "A-", 1, "LT_A-");
		new MoRatingType(1, 8, "BBB+", 1, "LT_BBB+");
		new MoRatingType(1, 9, "BBB", 1, "LT_BBB");
		new MoRatingType(1, 10, "BBB-", 1, "LT_BBB-");
		new MoRatingType(1, 11, "BB+", 1, "LT_BB+");
		new MoRatingType(1, 12, "BB", 1, "LT_BB");
		new MoRatingType(1, 13, "BB-", 1, "LT_BB-");
		new MoRatingType(1, 14, "B+", 1, "LT_B+");
		new MoRatingType(1, 15, "B", 1, "LT_B");
		new MoRatingType(1, 16, "B-", 1, "LT_B-");
		new MoRatingType(1, 17, "CCC+", 1, "LT_CCC+");
		new MoRatingType(1, 18, "CCC", 1, "LT_CCC");
		new MoRatingType(1, 19, "CCC-", 1, "LT_CCC-");
		new MoRatingType(1, 20, "D", 1, "LT_D");
		new MoRatingType(1, 21, "A-1+", 0, "ST_A-1+");
		new MoRatingType(1, 22, "A-1", 0, "ST_A-1");
		new MoRatingType(1, 23, "A-2", 0, "ST_A-2");
		new MoRatingType(1, 24, "A-3", 0, "ST_A-3");
		new MoRatingType(1, 25, "B", 0, "ST_B");
		new MoRatingType(1, 26, "C", 0, "ST_C");
		new MoRatingType(1, 27, "NR", null, "");

		// Agency 2 puts the LT_ or ST_ form in CODE as well as in NAME, unlike agencies 1 and 3.
		new MoRatingType(2, 28, "LT_AAA", 1, "LT_AAA");
		new MoRatingType(2, 29, "LT_AA+", 1, "LT_AA+");
		new MoRatingType(2, 30, "LT_AA", 1, "LT_AA");
		new MoRatingType(2, 31, "LT_AA-", 1, "LT_AA-");
		new MoRatingType(2, 32, "LT_A+", 1, "LT_A+");
		new MoRatingType(2, 33, "LT_A", 1, "LT_A");
		new MoRatingType(2, 34, "LT_A-", 1, "LT_A-");
		new MoRatingType(2, 35, "LT_BBB+", 1, "LT_BBB+");
		new MoRatingType(2, 36, "LT_BBB", 1, "LT_BBB");
		new MoRatingType(2, 37, "LT_BBB-", 1, "LT_BBB-");
		new MoRatingType(2, 38, "LT_BB+", 1, "LT_BB+");
		new MoRatingType(2, 39, "LT_BB", 1, "LT_BB");
		new MoRatingType(2, 40, "LT_BB-", 1, "LT_BB-");
		new MoRatingType(2, 41, "LT_B+", 1, "LT_B+");
		new MoRatingType(2, 42, "LT_B", 1, "LT_B");
		new MoRatingType(2, 43, "LT_B-", 1, "LT_B-");
		new MoRatingType(2, 44, "LT_CCC", 1, "LT_CCC");
		new MoRatingType(2, 45, "ST_F1+", 0, "ST_F1+");
		new MoRatingType(2, 46, "ST_F1", 0, "ST_F1");
		new MoRatingType(2, 47, "ST_F2", 0, "ST_F2");
		new MoRatingType(2, 48, "ST_B", 0, "ST_B");
		new MoRatingType(2, 49, "ST_C", 0, "ST_C");
		new MoRatingType(2, 50, "NR", null, "");

		new MoRatingType(3, 51, "Aaa", 1, "LT_Aaa");
		new MoRatingType(3, 52, "Aa1", 1, "LT_Aa1");
		new MoRatingType(3, 53, "Aa2", 1, "LT_Aa2");
		new MoRatingType(3, 54, "Aa3", 1, "LT_Aa3");
		new MoRatingType(3, 55, "A1", 1, "LT_A1");
		new MoRatingType(3, 56, "A2", 1, "LT_A2");
		new MoRatingType(3, 57, "A3", 1, "LT_A3");
		new MoRatingType(3, 58, "Baa1", 1, "LT_Baa1");
		new MoRatingType(3, 59, "Baa2", 1, "LT_Baa2");
		new MoRatingType(3, 60, "Baa3", 1, "LT_Baa3");
		new MoRatingType(3, 61, "Ba1", 1, "LT_Ba1");
		new MoRatingType(3, 62, "Ba2", 1, "LT_Ba2");
		new MoRatingType(3, 63, "Ba3", 1, "LT_Ba3");
		new MoRatingType(3, 64, "B1", 1, "LT_B1");
		new MoRatingType(3, 65, "B2", 1, "LT_B2");
		new MoRatingType(3, 66, "B3", 1, "LT_B3");
		new MoRatingType(3, 67, "Caa", 1, "LT_Caa");
		new MoRatingType(3, 68, "Ca", 1, "LT_Ca");
		new MoRatingType(3, 69, "C", 1, "LT_C");
		new MoRatingType(3, 70, "P-1", 0, "ST_P-1");
		new MoRatingType(3, 71, "P-2", 0, "ST_P-2");
		new MoRatingType(3, 72, "P-3", 0, "ST_P-3");
		new MoRatingType(3, 73, "NR", null, "");
	}

    private static class RatingMoComparableProvider implements MoComparableProvider {

        /**
         * Wraps mo alone; moset and ctx are not consulted, so ordering depends only on the
         * rating's own LEVEL and CODE.
         */
        public Comparable get(final ManagedObject mo, final ReadOnlyMoSet moset, final MoDescriptionHandler ctx) {
            return new RatingComparable(mo);
        }

        private static class RatingComparable implements Comparable {

            private final ManagedObject mo;

            RatingComparable(final ManagedObject mo) {
                this.mo = mo;
            }

            /**
             * A null mo sorts after any non-null mo, and two nulls are equal. The argument is cast
             * without a check, so any other Comparable type raises ClassCastException.
             */
            public int compareTo(final Object oth) {
                if (mo == null) {
                    return ((RatingComparable) oth).mo == null ? 0 : 1;
                }
                final ManagedObject comp = ((RatingComparable) oth).mo;
                if (comp == null) {
                    return -1;
                }

                final Integer levelToCompare = comp.get(LEVEL);
                final Integer level = mo.get(LEVEL);
                // With both levels null, the order is plain String order of CODE: "AAA" against
                // "AA+" compares 'A' (65) with '+' (43) at the third character and returns a
                // positive value, so "AAA" sorts after "AA+".
                if (levelToCompare == null && level == null) {
                	 final String code1 = mo.get(CODE);
                     final String code2 = comp.get(CODE);
                     // An empty code on either side makes the pair compare equal, whatever the
                     // other code is.
                     if (StringUtils.isEmptyString(code1) || StringUtils.isEmptyString(code2)) {
                         return 0;
                     } else {
                         return code1.compareTo(code2);
                     }
                }
                // When only one side has a level, the rating with a level sorts before the one
                // without.
                if (levelToCompare == null) {
                    return -1;
                } else if (level == null) {
                    return 1;
                } else {
                    // Both levels are present, so the order is ascending: levels 3 and 7 give a
                    // negative result, and level 3 sorts first.
                    return level.compareTo(levelToCompare);
                }
            }
        }
    }
}
