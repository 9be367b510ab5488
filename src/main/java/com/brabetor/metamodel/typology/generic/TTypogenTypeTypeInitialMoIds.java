/*
 * Fixed integer ids for typogen types, grouped into lists that callers can test ids against. The
 * interface has no methods, and its ints are compile-time constants, so classes that use them
 * inline the values and must be recompiled if an id changes. Each list is an Arrays.asList wrapped
 * by Collections.unmodifiableList, so add, remove and set all throw UnsupportedOperationException.
 * Membership often overlaps: 118, for instance, sits in CHARAC_EXCLUDED_OF_MULTI_SOURCE,
 * TYPOGEN_TYPES_USED_IN_COMPUTATION and LEGACY_INSTRUMENT_TYPOGEN_IDS at once.
 */
package com.brabetor.metamodel.typology.generic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface TTypogenTypeTypeInitialMoIds {
	/**
	 * Ids 20 to 24 run consecutively, and none of the lists below contains them.
	 */
	public static final int AGGREGATED_PTF_1_ID = 20;
	public static final int AGGREGATED_PTF_2_ID = 21;
	public static final int AGGREGATED_PTF_3_ID = 22;
	public static final int AGGREGATED_PTF_4_ID = 23;
	public static final int AGGREGATED_PTF_5_ID = 24;

	/**
	 * Instrument ids run from 102 to 120 with no gaps, and several of the lists below draw on
	 * them.
	 */
	public static final int INSTRUMENT_MATURITY_CLASS_TYPE_ID = 102;
	public static final int INSTRUMENT_DURATION_CLASS_TYPE_ID = 103;
	public static final int INSTRUMENT_MODIF_DURATION_CLASS_TYPE_ID = 104;
	public static final int INSTRUMENT_SBF_INDUSTRIAL_SECTOR_ID = 105;
	public static final int INSTRUMENT_FTSE_SECTORS_ID = 106;
	public static final int INSTRUMENT_UD_INDUSTRIAL_SECTORS_ID = 107;
	public static final int INSTRUMENT_STOXX_SECTORS_ID = 108;
	public static final int INSTRUMENT_MSCI_IND_SECTOR_ID = 109;
	public static final int INSTRUMENT_SP_RATING_ID = 110;
	public static final int INSTRUMENT_MOOD_RATING_ID = 111;
	public static final int INSTRUMENT_FITCH_RATING_ID = 112;
	public static final int INSTRUMENT_UD_RATING_ID = 113;
	public static final int INSTRUMENT_UD1_RATING_ID = 114;
	public static final int INSTRUMENT_UD2_RATING_ID = 115;
	public static final int INSTRUMENT_UD3_RATING_ID = 116;
	public static final int INSTRUMENT_UD4_RATING_ID = 117;
	public static final int INSTRUMENT_COUPON_FREQUENCY_ID = 118;
	public static final int INSTRUMENT_FIRST_CALL_DATE_ID = 119;
	public static final int INSTRUMENT_FIXED_INTEREST_RATE_ID = 120;

	/**
	 * Suffix numbers do not follow id order: 01 to 04 map to ids 11 to 14, while 05 to 14 map to
	 * ids 1 to 10, so an id cannot be computed from its suffix.
	 */
	public static final int INSTR_UD_CLASSIF_01_ID = 11;
	public static final int INSTR_UD_CLASSIF_02_ID = 12;
	public static final int INSTR_UD_CLASSIF_03_ID = 13;
	public static final int INSTR_UD_CLASSIF_04_ID = 14;
	public static final int INSTR_UD_CLASSIF_05_ID = 1;
	public static final int INSTR_UD_CLASSIF_06_ID = 2;
	public static final int INSTR_UD_CLASSIF_07_ID = 3;
	public static final int INSTR_UD_CLASSIF_08_ID = 4;
	public static final int INSTR_UD_CLASSIF_09_ID = 5;
	public static final int INSTR_UD_CLASSIF_10_ID = 6;
	public static final int INSTR_UD_CLASSIF_11_ID = 7;
	public static final int INSTR_UD_CLASSIF_12_ID = 8;
	public static final int INSTR_UD_CLASSIF_13_ID = 9;
	public static final int INSTR_UD_CLASSIF_14_ID = 10;

	/**
	 * Fourteen ids kept in suffix order (11, 12, 13, 14, 1, ..., 10), so indexOf returns the
	 * suffix minus one: indexOf(11) is 0 for suffix 01, and indexOf(1) is 4 for suffix 05.
	 */
	public static final List<Integer> USER_DEFINED_SECTORS = Collections.unmodifiableList(
			Arrays.asList(INSTR_UD_CLASSIF_01_ID, INSTR_UD_CLASSIF_02_ID, INSTR_UD_CLASSIF_03_ID, INSTR_UD_CLASSIF_04_ID,
					INSTR_UD_CLASSIF_05_ID, INSTR_UD_CLASSIF_06_ID, INSTR_UD_CLASSIF_07_ID, INSTR_UD_CLASSIF_08_ID,
					INSTR_UD_CLASSIF_09_ID, INSTR_UD_CLASSIF_10_ID, INSTR_UD_CLASSIF_11_ID, INSTR_UD_CLASSIF_12_ID,
					INSTR_UD_CLASSIF_13_ID, INSTR_UD_CLASSIF_14_ID
			));

	/**
	 * Holds 102, 103 and 104 only; 118 to 120 are left out, unlike in
	 * CHARAC_EXCLUDED_OF_MULTI_SOURCE, which shares just 102 with this list.
	 */
	public static final List<Integer> FIXED_INCOME_CLASSES = Collections.unmodifiableList(
			Arrays.asList(INSTRUMENT_MATURITY_CLASS_TYPE_ID, INSTRUMENT_DURATION_CLASS_TYPE_ID, INSTRUMENT_MODIF_DURATION_CLASS_TYPE_ID)
	);

	/**
	 * Holds 102, 118, 119 and 120; 103 and 104 are absent even though they sit in
	 * FIXED_INCOME_CLASSES.
	 */
	public static final List<Integer> CHARAC_EXCLUDED_OF_MULTI_SOURCE = Collections.unmodifiableList(
			Arrays.asList(INSTRUMENT_MATURITY_CLASS_TYPE_ID, INSTRUMENT_COUPON_FREQUENCY_ID, INSTRUMENT_FIRST_CALL_DATE_ID, INSTRUMENT_FIXED_INTEREST_RATE_ID)
	);

	/**
	 * Eight ids covering the whole range 110 to 117 in ascending order, so a range check and
	 * contains give the same answer for any int.
	 */
	public static final List<Integer> RATINGS = Collections.unmodifiableList(
			Arrays.asList(
					INSTRUMENT_SP_RATING_ID,
					INSTRUMENT_MOOD_RATING_ID,
					INSTRUMENT_FITCH_RATING_ID,
					INSTRUMENT_UD_RATING_ID,
					INSTRUMENT_UD1_RATING_ID,
					INSTRUMENT_UD2_RATING_ID,
					INSTRUMENT_UD3_RATING_ID,
					INSTRUMENT_UD4_RATING_ID
			)
	);

	/**
	 * Five ids, 105 to 109; the fourteen classification ids in USER_DEFINED_SECTORS are not
	 * included.
	 */
	public static final List<Integer> SECTORS = Collections.unmodifiableList(
			Arrays.asList(INSTRUMENT_SBF_INDUSTRIAL_SECTOR_ID, INSTRUMENT_FTSE_SECTORS_ID, INSTRUMENT_UD_INDUSTRIAL_SECTORS_ID,
					INSTRUMENT_STOXX_SECTORS_ID, INSTRUMENT_MSCI_IND_SECTOR_ID
			)
	);

	/**
	 * The same ids as CHARAC_EXCLUDED_OF_MULTI_SOURCE plus 103, but in a different order, so code
	 * that depends on position must not use one list in place of the other.
	 */
	public static final List<Integer> TYPOGEN_TYPES_USED_IN_COMPUTATION = Collections.unmodifiableList(
			Arrays.asList(
					INSTRUMENT_MATURITY_CLASS_TYPE_ID,
					INSTRUMENT_FIXED_INTEREST_RATE_ID,
					INSTRUMENT_FIRST_CALL_DATE_ID,
					INSTRUMENT_DURATION_CLASS_TYPE_ID,
					INSTRUMENT_COUPON_FREQUENCY_ID
			)
	);

	/**
	 * Ids of the instrument classification and characteristic typogen types.
	 */
	public static final List<Integer> LEGACY_INSTRUMENT_TYPOGEN_IDS = Collections.unmodifiableList(
			Arrays.asList(
					INSTRUMENT_MATURITY_CLASS_TYPE_ID,
					INSTRUMENT_DURATION_CLASS_TYPE_ID,
					INSTRUMENT_MODIF_DURATION_CLASS_TYPE_ID,
					INSTRUMENT_SBF_INDUSTRIAL_SECTOR_ID,
					INSTRUMENT_FTSE_SECTORS_ID,
					INSTRUMENT_UD_INDUSTRIAL_SECTORS_ID,
					INSTRUMENT_STOXX_SECTORS_ID,
					INSTRUMENT_MSCI_IND_SECTOR_ID,
					INSTRUMENT_SP_RATING_ID,
					INSTRUMENT_MOOD_RATING_ID,
					INSTRUMENT_FITCH_RATING_ID,
					INSTRUMENT_UD_RATING_ID,
					INSTRUMENT_UD1_RATING_ID,
					INSTRUMENT_UD2_RATING_ID,
					INSTRUMENT_UD3_RATING_ID,
					INSTRUMENT_UD4_RATING_ID,
					INSTRUMENT_COUPON_FREQUENCY_ID,
					INSTRUMENT_FIRST_CALL_DATE_ID,
					INSTRUMENT_FIXED_INTEREST_RATE_ID,

					INSTR_UD_CLASSIF_01_ID,
					INSTR_UD_CLASSIF_02_ID,
					INSTR_UD_CLASSIF_03_ID,
					INSTR_UD_CLASSIF_04_ID,
					INSTR_UD_CLASSIF_05_ID,
					INSTR_UD_CLASSIF_06_ID,
					INSTR_UD_CLASSIF_07_ID,
					INSTR_UD_CLASSIF_08_ID,
					INSTR_UD_CLASSIF_09_ID,
					INSTR_UD_CLASSIF_10_ID,
					INSTR_UD_CLASSIF_11_ID,
					INSTR_UD_CLASSIF_12_ID,
					INSTR_UD_CLASSIF_13_ID,
					INSTR_UD_CLASSIF_14_ID
			)
	);
}
