/*
 * Defines the fixed catalogue of frequency and period records and registers them, with their
 * English and French names, as initial managed objects. Each MoTFrequency constructor fills the
 * record's fields and then hands the record to TFrequencyType.addInitialMo. Each MoTFrequencyLg
 * stores a frequency id, a language code and a label, and hands itself to
 * TFrequencyLgType.addInitialMo. No record is created until the nested Frequency or Period class
 * is first initialised. Calling TFrequencyInstances.initialiseDefaultMos is what triggers that,
 * and it creates every frequency record and its labels before any period record.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.util.StringUtils;

public class TFrequencyInstances {

	/**
	 * Calling a static method forces Java to initialise its class, running the static field
	 * initialisers and static block of Frequency and then Period. A second call does nothing new,
	 * because a class is initialised only once per class loader.
	 */
	public static void initialiseDefaultMos() {
		// The call order fixes the order in which records reach addInitialMo: all Frequency
		// entries and their labels come first, then all Period entries. Equivalent ids are plain
		// ints and are never looked up here, so a frequency may name a period id that has not been
		// built yet.
		Frequency.initialiseDefaultMos();
		Period.initialiseDefaultMos();
	}

	/**
	 * A single record type for both frequencies and periods. Only the isPeriod flag tells them
	 * apart.
	 */
	public static class MoTFrequency extends WritableManagedObject {

		/**
		 * Used for entries that have no month count and no missing-data threshold; both are passed
		 * on as null.
		 */
		MoTFrequency(final int freqId, final int equivFreqId, final String code, final String name,
				final String coefMultiBasis, final boolean isPeriod, final Integer dayCount) {
			this(freqId, equivFreqId, code, name, coefMultiBasis, isPeriod, dayCount, null, null);
		}

		/**
		 * Precondition: code must be non-empty. The other arguments are stored unchecked, so name,
		 * coefMultiBasis, dayCount, monthCount and missingDataThreshold may all be null.
		 */
		MoTFrequency(final int freqId, final int equivFreqId, final String code, final String name,
				final String coefMultiBasis, final boolean isPeriod, final Integer dayCount, final Integer monthCount,
				final Integer missingDataThreshold) {
			super(TFrequencyType.INSTANCE);
			// The check runs before any field is set or the record is registered, so a failed
			// record is never added. Because these constructors run inside static initialisers,
			// the exception reaches callers as an ExceptionInInitializerError from Frequency or
			// Period.
			if (StringUtils.isEmptyString(code)) {
				throw new InvalidCodeException("Missing code for frequency Id = " + freqId);
			}
			this.set(TFrequencyType.ID, freqId);
			this.set(TFrequencyType.EXT_CODE, code);
			this.set(TFrequencyType.EXT_NAME, name);
			this.set(TFrequencyType.IS_PERIOD, isPeriod);
			// The equivalent id is only stored, not checked against the other entries. For
			// example, MONTHLY (3) names 101, which is ONE_MONTH, and ONE_MONTH names 3 back. The
			// value -1 is the id of MO_NO_FREQUENCY.
			this.set(TFrequencyType.EQUIVALENT_FREQUENCY_ID, equivFreqId);
			this.set(TFrequencyType.DAYS_NUMBER, dayCount);
			this.set(TFrequencyType.MONTHS_NUMBER, monthCount);
			this.set(TFrequencyType.FREQUENCY_COEF_MULT_BASIS, coefMultiBasis);
			this.set(TFrequencyType.MISSING_DATA_THRESHOLD, missingDataThreshold);
			// Registration comes last, so the registered object already carries all nine fields.
			TFrequencyType.addInitialMo(this);
		}

		public Integer getId() {
			return get(TFrequencyType.ID);
		}

		public String getExtCode() {
			return get(TFrequencyType.EXT_CODE);
		}

		/**
		 * Returns null for MO_ELEMENTARY_FREQUENCY, whose day count is passed as null.
		 */
		public Integer getDayCount() {
			return get(TFrequencyType.DAYS_NUMBER);
		}

		/**
		 * Returns null for every entry built with the seven-argument constructor and for every
		 * entry that passes null explicitly; for example, DAILY passes null.
		 */
		public Integer getMonthCount() {
			return get(TFrequencyType.MONTHS_NUMBER);
		}

	}

	/**
	 * One localised label row for a frequency. It links to the frequency by id and has one row per
	 * language code.
	 */
	public static class MoTFrequencyLg extends WritableManagedObject {

		public MoTFrequencyLg(final MoTFrequency freqId, final String languageIsoCode, final String name) {
			super(TFrequencyLgType.INSTANCE);
			// Only the id of the given record is kept. A null argument fails here, which is why
			// the label rows are created only after the static fields they refer to.
			this.set(TFrequencyLgType.ID, freqId.getId());
			this.set(TFrequencyLgType.LANGUAGE_ISO_CODE, languageIsoCode);
			this.set(TFrequencyLgType.NAME, name);
			TFrequencyLgType.addInitialMo(this);
		}

	}

	/**
	 * Holds the entries whose isPeriod flag is false. Creating them is a side effect of this class
	 * being initialised.
	 */
	public static class Frequency {

		/**
		 * The body is empty on purpose: calling it only makes the JVM initialise Frequency and
		 * build the fields below.
		 */
		static void initialiseDefaultMos() { };

		/**
		 * The only frequency built with a null day count. Its equivalent id 101 is ONE_MONTH, the
		 * same target MONTHLY uses.
		 */
		public static final MoTFrequency MO_ELEMENTARY_FREQUENCY = new MoTFrequency(-2, 101, "ELEMENTARY_FREQUENCY", "Elementary Frequency",
				"1", false, null, null, 15);
		/**
		 * Its code and name are both "-". Other entries use its id -1 as their equivalent id.
		 */
		public static final MoTFrequency MO_NO_FREQUENCY = new MoTFrequency(-1, -1, "-", "-",
				null, false, 30, null, 15);

		/**
		 * Paired both ways with ONE_DAY: DAILY names 115, and ONE_DAY (115) names 1 back. Its
		 * threshold is 5, where WEEKLY has 6 and most other entries have 15.
		 */
		public static final MoTFrequency MO_DAILY = new MoTFrequency(1, 115, "DAILY", "Daily",
				null, false, 1, null, 5);
		public static final MoTFrequency MO_WEEKLY = new MoTFrequency(2, 100, "WEEKLY", "Weekly",
				null, false, 7, null, 6);
		/**
		 * MONTHLY to ANNUALLY follow one pattern: the day count is 30 times the month count,
		 * except ANNUALLY, which uses 365 for 12 months. Each one names a Period id from 101 to
		 * 105.
		 */
		public static final MoTFrequency MO_MONTHLY = new MoTFrequency(3, 101, "MONTHLY", "Monthly",
				null, false, 30, 1, 15);
		public static final MoTFrequency MO_BI_MONTHLY = new MoTFrequency(4, 102, "BI-MONTHLY", "Bi-Monthly",
				null, false, 60, 2, 15);
		public static final MoTFrequency MO_QUARTERLY = new MoTFrequency(5, 103, "QUARTERLY", "Quarterly",
				"QUATERLY", false, 90, 3, 15);
		public static final MoTFrequency MO_SEMI_ANNUAL = new MoTFrequency(6, 104, "HALF-YEARLY", "Semi-annual",
				"HALF-YEARLY", false, 180, 6, 15);
		public static final MoTFrequency MO_ANNUALLY = new MoTFrequency(7, 105, "ANNUALLY", "Annually",
				"YEARLY", false, 365, 12, 15);
		/**
		 * Paired with HALF_MONTH: this entry names 14, and HALF_MONTH (14) names 13 back.
		 */
		public static final MoTFrequency MO_TWICE_A_MONTH = new MoTFrequency(13, 14, "TWICE_A_MONTH", "Twice a month",
				null, false, 15, null, 15);
		/**
		 * Names its own id 20 as its equivalent id. The day count 100000 is stored as given.
		 */
		public static final MoTFrequency MO_IN_FINE = new MoTFrequency(20, 20, "IN_FINE", "In Fine",
				null, false, 100000, null, 15);
		/**
		 * QUARTER_ENDS, MONTH_ENDS and YEAR_ENDS have no equivalent entry (-1) and no month count,
		 * although their day counts match QUARTERLY, MONTHLY and ANNUALLY.
		 */
		public static final MoTFrequency MO_QUARTER_ENDS = new MoTFrequency(21, -1, "QUARTER_ENDS", "Quarter Ends",
				null, false, 90, null, 15);
		public static final MoTFrequency MO_MONTH_ENDS = new MoTFrequency(22, -1, "MONTH_ENDS", "Month Ends",
				null, false, 30, null, 15);
		public static final MoTFrequency MO_YEAR_ENDS = new MoTFrequency(23, -1, "YEAR_ENDS", "Year Ends",
				null, false, 365, null, 15);

		static {
			// Java runs this block after the static fields above, in the order they appear, so
			// every MO_ reference here already points to a built record. Each entry gets one "en"
			// row and one "fr" row.
			new MoTFrequencyLg(MO_ELEMENTARY_FREQUENCY, "en", "Elementary Frequency");
			new MoTFrequencyLg(MO_ELEMENTARY_FREQUENCY, "fr", "Fréquence Elémentaire");
			new MoTFrequencyLg(MO_NO_FREQUENCY, "en", "-");
			new MoTFrequencyLg(MO_NO_FREQUENCY, "fr", "-");
			new MoTFrequencyLg(MO_DAILY, "en", "Daily");
			new MoTFrequencyLg(MO_DAILY, "fr", "Quotidienne");
			new MoTFrequencyLg(MO_WEEKLY, "en", "Weekly");
			new MoTFrequencyLg(MO_WEEKLY, "fr", "Hebdomadaire");
			new MoTFrequencyLg(MO_MONTHLY, "en", "Monthly");
			new MoTFrequencyLg(MO_MONTHLY, "fr", "Mensuelle");
			new MoTFrequencyLg(MO_BI_MONTHLY, "en", "Bi-Monthly");
			new MoTFrequencyLg(MO_BI_MONTHLY, "fr", "Bi-Mensuelle");
			new MoTFrequencyLg(MO_QUARTERLY, "en", "Quarterly");
			new MoTFrequencyLg(MO_QUARTERLY, "fr", "Trimestrielle");
			new MoTFrequencyLg(MO_SEMI_ANNUAL, "en", "Semi-annual");
			new MoTFrequencyLg(MO_SEMI_ANNUAL, "fr", "Semestrielle");
			new MoTFrequencyLg(MO_ANNUALLY, "en", "Annually");
			new MoTFrequencyLg(MO_ANNUALLY, "fr", "Annuelle");
			new MoTFrequencyLg(MO_TWICE_A_MONTH, "en", "Twice a month");
			new MoTFrequencyLg(MO_TWICE_A_MONTH, "fr", "2 fois/mois");
			new MoTFrequencyLg(MO_IN_FINE, "en", "In Fine");
			new MoTFrequencyLg(MO_IN_FINE, "fr", "In Fine");
			new MoTFrequencyLg(MO_QUARTER_ENDS, "en", "Quarter Ends");
			new MoTFrequencyLg(MO_QUARTER_ENDS, "fr", "Fins de Trimestre");
			new MoTFrequencyLg(MO_MONTH_ENDS, "en", "Month Ends");
			new MoTFrequencyLg(MO_MONTH_ENDS, "fr", "Fins de Mois");
			new MoTFrequencyLg(MO_YEAR_ENDS, "en", "Year Ends");
			new MoTFrequencyLg(MO_YEAR_ENDS, "fr", "Fins des années");
		}

	}

	/**
	 * Holds the entries whose isPeriod flag is true. Like Frequency, it builds them when the class
	 * is initialised.
	 */
	public static class Period {

		/**
		 * Empty on purpose; calling it only triggers the initialisation of Period.
		 */
		public static void initialiseDefaultMos() { };

		/**
		 * The seven-argument entries in this class leave monthCount and missingDataThreshold null.
		 * The other entries here pass null for the threshold as well, so no period has a
		 * threshold.
		 */
		public static final MoTFrequency MO_ELEMENTARY = new MoTFrequency(-3, 1, "ELEMENTARY_PERIOD", "Elementary Period",
				null, true, 1);
		public static final MoTFrequency MO_1_WEEK = new MoTFrequency(100, 2, "ONE_WEEK", "1 Week",
				"A_WEEK", true, 7);
		/**
		 * Names its own id 8 as its equivalent id.
		 */
		public static final MoTFrequency MO_TWICE_A_WEEK = new MoTFrequency(8, 8, "TWICE_A_WEEK", "Twice a week",
				null, true, 4);
		/**
		 * TWO_WEEKS and HALF_MONTH both name 13 (TWICE_A_MONTH), but only HALF_MONTH is named back
		 * by that frequency.
		 */
		public static final MoTFrequency MO_TWO_WEEKS = new MoTFrequency(11, 13, "TWO_WEEKS", "One week out of two",
				null, true, 14);
		public static final MoTFrequency MO_HALF_MONTH = new MoTFrequency(14, 13, "HALF_MONTH", "1/2 month",
				null, true, 15);
		/**
		 * The fixed month periods use the month count as their coefMultiBasis string, and 30 days
		 * per month, e.g. 3 months gives "3" and 90.
		 */
		public static final MoTFrequency MO_1_MONTH = new MoTFrequency(101, 3, "ONE_MONTH", "1 Month",
				"1", true, 30, 1, null);
		public static final MoTFrequency MO_2_MONTHS = new MoTFrequency(102, 4, "TWO_MONTHS", "2 Months",
				"2", true, 60, 2, null);
		public static final MoTFrequency MO_3_MONTHS = new MoTFrequency(103, 5, "THREE_MONTHS", "3 Months",
				"3", true, 90, 3, null);
		public static final MoTFrequency MO_6_MONTHS = new MoTFrequency(104, 6, "SIX_MONTHS", "6 Months",
				"6", true, 180, 6, null);
		public static final MoTFrequency MO_9_MONTHS = new MoTFrequency(113, 113, "NINE_MONTHS", "9 Months",
				"9", true, 270, 9, null);
		/**
		 * Rolling-year periods use 365 days and 12 months per year. For example, 2 years gives 730
		 * and 24, and 5 years gives 1825 and 60.
		 */
		public static final MoTFrequency MO_1_YEAR_ROLLING = new MoTFrequency(105, 7, "ONE_YEAR", "1 Year rolling",
				"12", true, 365, 12, null);
		public static final MoTFrequency MO_2_YEARS_ROLLING = new MoTFrequency(106, 106, "TWO_YEARS", "2 Years rolling",
				"24", true, 730, 24, null);
		public static final MoTFrequency MO_3_YEARS_ROLLING = new MoTFrequency(107, 107, "THREE_YEARS", "3 Years rolling",
				"36", true, 1095, 36, null);
		public static final MoTFrequency MO_5_YEARS_ROLLING = new MoTFrequency(108, 108, "FIVE_YEARS", "5 Years rolling",
				"60", true, 1825, 60, null);
		public static final MoTFrequency MO_7_YEARS_ROLLING = new MoTFrequency(124, 124, "SEVEN_YEARS", "7 Years rolling",
				"84", true, 2555, 84, null);
		/**
		 * Uses the seven-argument constructor with a negative day count, so its month count is
		 * null. The to-date entries below follow the same form.
		 */
		public static final MoTFrequency MO_SINCE_INCEPTION = new MoTFrequency(109, 109, "SINCE_INCEPTION", "Since Inception",
				"CREATION", true, -100);
		public static final MoTFrequency MO_SINCE_THE_BEGINNING_OF_THE_YEAR = new MoTFrequency(110, 110, "BEGIN_OF_YEAR",
				"Since the beginning of the year", "BEGIN_OF_YEAR", true, -200);
		public static final MoTFrequency MO_QUARTER_TO_DATE = new MoTFrequency(118, 118, "QUARTER_TO_DATE",
				"Since the end of last quarter", "QUARTER_TO_DATE", true, -90);
		public static final MoTFrequency MO_SINCE_THE_BEGINNING_OF_THE_MONTH = new MoTFrequency(111, 111, "BEGIN_OF_MONTH",
				"Since the beginning of the month", "MONTH_TO_DATE", true, -300);
		/**
		 * The longer horizons use the same arithmetic with a null coefMultiBasis. For example, 10
		 * years gives 3650 days and 120 months, and 20 years gives 7300 and 240.
		 */
		public static final MoTFrequency MO_10_YEARS_ROLLING = new MoTFrequency(112, 112, "TEN_YEARS", "10 Years rolling",
				null, true, 3650, 120, null);
		public static final MoTFrequency MO_15_YEARS_ROLLING = new MoTFrequency(125, 125, "FIFTEEN_YEARS",
				"15 Years rolling", null, true, 5475, 180, null);
		public static final MoTFrequency MO_20_YEARS_ROLLING = new MoTFrequency(126, 126, "TWENTY_YEARS", "20 Years rolling",
				null, true, 7300, 240, null);

		/**
		 * Declared after TWENTY_YEARS, so it is registered after it.
		 */
		public static final MoTFrequency MO_4_YEARS_ROLLING = new MoTFrequency(114, 114, "FOUR_YEARS", "4 Years rolling",
				null, true, 1460, 48, null);
		public static final MoTFrequency MO_1_DAY = new MoTFrequency(115, 1, "ONE_DAY", "1 Day",
				"A_DAY", true, 1);
		/**
		 * Has no equivalent entry (-1) and a day count of -1, like the five free-date entries
		 * below.
		 */
		public static final MoTFrequency MO_FROM_REFERENCE_DATE = new MoTFrequency(116, -1, "fromReferenceDate",
				"From Reference Date",
				null, true, -1);
		/**
		 * AD_HOC and LIFE_PERIOD share a day count of 1 and have no equivalent entry.
		 */
		public static final MoTFrequency MO_AD_HOC = new MoTFrequency(117, -1,
				"AD_HOC", "Ad-hoc", "AD_HOC_PERIOD", true, 1);
		public static final MoTFrequency MO_LIFE_PERIOD = new MoTFrequency(127, -1,
				"LIFE_PERIOD", "Life Period", "LIFE_PERIOD_PERIOD", true, 1);
		public static final MoTFrequency MO_FROM_FREE_DATE_1 = new MoTFrequency(119, -1,
				"FROM_FREE_DATE_1","From Free Date 1", null, true, -1);
		public static final MoTFrequency MO_FROM_FREE_DATE_2 = new MoTFrequency(128, -1,
				"FROM_FREE_DATE_2","From Free Date 2", null, true, -1);
		public static final MoTFrequency MO_FROM_FREE_DATE_3 = new MoTFrequency(121, -1,
				"FROM_FREE_DATE_3","From Free Date 3", null, true, -1);
		public static final MoTFrequency MO_FROM_FREE_DATE_4 = new MoTFrequency(122, -1,
				"FROM_FREE_DATE_4","From Free Date 4", null,true, -1);
		public static final MoTFrequency MO_FROM_FREE_DATE_5 = new MoTFrequency(123, -1,
				"FROM_FREE_DATE_5","From Free Date 5", null, true, -1);

		static {
			// Runs after all Period fields are assigned, for the same reason as the block in
			// Frequency.
			new MoTFrequencyLg(MO_ELEMENTARY, "en", "Elementary Period");
			new MoTFrequencyLg(MO_ELEMENTARY, "fr", "Période élémentaire");
			new MoTFrequencyLg(MO_1_WEEK, "en", "1 Week");
			new MoTFrequencyLg(MO_1_WEEK, "fr", "1 semaine");
			new MoTFrequencyLg(MO_TWICE_A_WEEK, "en", "Twice a week");
			new MoTFrequencyLg(MO_TWICE_A_WEEK, "fr", "2 fois/semaine");
			new MoTFrequencyLg(MO_TWO_WEEKS, "en", "One week out of two");
			new MoTFrequencyLg(MO_TWO_WEEKS, "fr", "1 Semaine sur 2");
			// This English and French text names the half-month period.
			new MoTFrequencyLg(MO_HALF_MONTH, "en", "1/2 month");
			new MoTFrequencyLg(MO_HALF_MONTH, "fr", "1/2 mois");
			new MoTFrequencyLg(MO_1_MONTH, "en", "1 Month");
			new MoTFrequencyLg(MO_1_MONTH, "fr", "1 mois");
			new MoTFrequencyLg(MO_2_MONTHS, "en", "2 Months");
			new MoTFrequencyLg(MO_2_MONTHS, "fr", "2 mois");
			new MoTFrequencyLg(MO_3_MONTHS, "en", "3 Months");
			new MoTFrequencyLg(MO_3_MONTHS, "fr", "3 mois");
			new MoTFrequencyLg(MO_6_MONTHS, "en", "6 Months");
			new MoTFrequencyLg(MO_6_MONTHS, "fr", "6 mois");
			new MoTFrequencyLg(MO_9_MONTHS, "en", "9 Months");
			new MoTFrequencyLg(MO_9_MONTHS, "fr", "9 mois");
			new MoTFrequencyLg(MO_1_YEAR_ROLLING, "en", "1 Year rolling");
			new MoTFrequencyLg(MO_1_YEAR_ROLLING, "fr", "1 an");
			new MoTFrequencyLg(MO_2_YEARS_ROLLING, "en", "2 Years rolling");
			new MoTFrequencyLg(MO_2_YEARS_ROLLING, "fr", "2 ans");
			new MoTFrequencyLg(MO_3_YEARS_ROLLING, "en", "3 Years rolling");
			new MoTFrequencyLg(MO_3_YEARS_ROLLING, "fr", "3 ans");
			new MoTFrequencyLg(MO_5_YEARS_ROLLING, "en", "5 Years rolling");
			new MoTFrequencyLg(MO_5_YEARS_ROLLING, "fr", "5 ans");
			new MoTFrequencyLg(MO_7_YEARS_ROLLING, "en", "7 Years rolling");
			new MoTFrequencyLg(MO_7_YEARS_ROLLING, "fr", "7 ans");
			new MoTFrequencyLg(MO_SINCE_INCEPTION, "en", "Since Inception");
			new MoTFrequencyLg(MO_SINCE_INCEPTION, "fr", "Depuis Création");
			new MoTFrequencyLg(MO_SINCE_THE_BEGINNING_OF_THE_YEAR, "en", "Since the beginning of the year");
			new MoTFrequencyLg(MO_SINCE_THE_BEGINNING_OF_THE_YEAR, "fr", "Depuis Début d'année");
			new MoTFrequencyLg(MO_QUARTER_TO_DATE, "en", "Since the end of last quarter");
			new MoTFrequencyLg(MO_QUARTER_TO_DATE, "fr", "Depuis la fin du dernier trimestre");
			new MoTFrequencyLg(MO_SINCE_THE_BEGINNING_OF_THE_MONTH, "en", "Since the beginning of the month");
			new MoTFrequencyLg(MO_SINCE_THE_BEGINNING_OF_THE_MONTH, "fr", "Depuis Début du mois");
			new MoTFrequencyLg(MO_10_YEARS_ROLLING, "en", "10 Years rolling");
			new MoTFrequencyLg(MO_10_YEARS_ROLLING, "fr", "10 ans");
			new MoTFrequencyLg(MO_15_YEARS_ROLLING, "en", "15 Years rolling");
			new MoTFrequencyLg(MO_15_YEARS_ROLLING, "fr", "15 ans");
			new MoTFrequencyLg(MO_20_YEARS_ROLLING, "en", "20 Years rolling");
			new MoTFrequencyLg(MO_20_YEARS_ROLLING, "fr", "20 ans");
			new MoTFrequencyLg(MO_4_YEARS_ROLLING, "en", "4 Years rolling");
			new MoTFrequencyLg(MO_4_YEARS_ROLLING, "fr", "4 ans");
			// The English label "a day" differs from the stored name "1 Day". Labels are kept
			// apart from EXT_NAME.
			new MoTFrequencyLg(MO_1_DAY, "en", "a day");
			new MoTFrequencyLg(MO_1_DAY, "fr", "1 jour");
			// Here the French row is created before the English one; each row is keyed by language
			// and id.
			new MoTFrequencyLg(MO_FROM_REFERENCE_DATE, "fr", "Depuis la date de référence");
			new MoTFrequencyLg(MO_FROM_REFERENCE_DATE, "en", "From Reference Date");
			new MoTFrequencyLg(MO_AD_HOC, "en", "Ad-hoc");
			new MoTFrequencyLg(MO_AD_HOC, "fr", "Ad-hoc");
			new MoTFrequencyLg(MO_LIFE_PERIOD, "en", "Life Period");
			new MoTFrequencyLg(MO_LIFE_PERIOD, "fr", "Période d'activité");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_1, "en", "From Free Date 1");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_1, "fr", "Depuis La Date Libre 1");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_2, "en", "From Free Date 2");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_2, "fr", "Depuis La Date Libre 2");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_3, "en", "From Free Date 3");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_3, "fr", "Depuis La Date Libre 3");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_4, "en", "From Free Date 4");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_4, "fr", "Depuis La Date Libre 4");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_5, "en", "From Free Date 5");
			new MoTFrequencyLg(MO_FROM_FREE_DATE_5, "fr", "Depuis La Date Libre 5");
		}

	}
}
