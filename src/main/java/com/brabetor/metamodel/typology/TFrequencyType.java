/*
 * Defines the frequency typology metamodel: one static builder yields the object type, its ID,
 * code and name fields, and extra columns such as a nullable self-link, day and month counts and a
 * period flag. A static block then registers comparators and characteristic data, after every
 * field exists. Numeric ids from the Frequency and Period interfaces are routed by the two visit
 * overloads to exactly one visitor callback each. RiskExAntePeriodFilter reads the same ID field
 * to keep or drop period objects.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.utils.FrequencyComparableProvider;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

/**
 * Static fields initialize in textual order, so builder must stay the first one: every field below
 * reads it, and declaring it later would leave it null when they run.
 */
public class TFrequencyType {

    private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TFrequency", "T_FREQUENCY", "FREQUENCY_ID");

    /**
     * Must come before EQUIVALENT_FREQUENCY_ID, which passes it to asLink as the link target;
     * declared after that field, it would still be null at that point.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final StringField EXT_NAME = builder.<String>getExtNameField();

    /**
     * Links a frequency row to another row of this same object type, and may be left empty because
     * null is allowed.
     */
    public static final LinkField EQUIVALENT_FREQUENCY_ID = FieldFactory.init(builder, "equivalentFrequencyId", "EQUIVALENT_FREQUENCY_ID").setNullAllowed(true).asLink(INSTANCE);

    public static final StringField FREQUENCY_COEF_MULT_BASIS = FieldFactory.init(builder, "frequencyCoefMultBasis", "FREQUENCY_COEF_MULT_BASIS").asString(20);

    public static final IntegerField DAYS_NUMBER = FieldFactory.init(builder, "daysNumber", "DAYS_NUMBER").asInteger();

    public static final IntegerField MONTHS_NUMBER = FieldFactory.init(builder, "monthsNumber", "MONTHS_NUMBER").asInteger();

    public static final BooleanField IS_PERIOD = FieldFactory.init(builder, "isPeriod", "IS_PERIOD").asBoolean();

    public static final IntegerField MISSING_DATA_THRESHOLD = FieldFactory.init(builder, "missingDataThreshold", "MISSING_DATA_THRESHOLD").asInteger();


    static {
        // Passes a supplier rather than the value, so TFrequencyLgType.NAME is read only when the
        // builder invokes it, not while this class is initializing.
        builder.addLgPostInit(() -> TFrequencyLgType.NAME);

        // The object type and the EXT_NAME field each get their own FrequencyComparableProvider
        // instance.
        Comparators.registerComparator(INSTANCE, new FrequencyComparableProvider());
        // The cast to Field selects the registerComparator overload that takes a Field rather than
        // an ObjectType.
        Comparators.registerComparator((Field) EXT_NAME, new FrequencyComparableProvider());

        // Tags this object type with MO_T_FREQUENCY under the CHARACTERISTIC_TYPE key of its
        // additional data.
        INSTANCE.registerAdditionalData(TTypogenCharacteristicType.CHARACTERISTIC_TYPE, TTypogenCharacteristicType.TypogenCharacteristic.MO_T_FREQUENCY);
    }

    /**
     * Package-private, so only code in this package can add rows; it relies on builder having been
     * created by the static initializer.
     */
    static void addInitialMo(final WritableManagedObject moTFrequency) {
        TFrequencyType.builder.add(moTFrequency);
    }

    /**
     * Calls exactly one visitor method for the id. Every Frequency constant except NO_FREQUENCY
     * has its own case; NO_FREQUENCY (-1) and any unlisted value reach visitUnknown with the raw
     * id. Example: 5 (QUARTERLY) calls visitQuarterly only, while a Period id such as 117 calls
     * visitUnknown(117).
     */
    public static void visit(final int frequencyId, final FrequencyVisitor visitor){
        // Case labels require compile-time constants, which the literal-initialized ints in
        // Frequency are; each break stops fall-through into the next callback.
        switch (frequencyId){
            case Frequency.DAILY:
                visitor.visitDaily();
                break;
            case Frequency.WEEKLY:
                visitor.visitWeekly();
                break;
            case Frequency.TWICE_A_MONTH:
                visitor.visitTwiceAMonth();
                break;
            case Frequency.MONTHLY:
                visitor.visitMonthly();
                break;
            case Frequency.BI_MONTHLY:
                visitor.visitBiMonthly();
                break;
            case Frequency.QUARTERLY:
                visitor.visitQuarterly();
                break;
            case Frequency.HALF_YEARLY:
                visitor.visitHalfYearly();
                break;
            case Frequency.ANNUALLY:
                visitor.visitAnnually();
                break;
            case Frequency.IN_FINE:
                visitor.visitInFine();
                break;
            case Frequency.ELEMENTARY:
                visitor.visitElementary();
                break;
            case Frequency.QUARTER_ENDS:
                visitor.visitQuarterEnds();
                break;
            case Frequency.MONTH_ENDS:
                visitor.visitMonthEnds();
                break;
            case Frequency.YEAR_ENDS:
                visitor.visitYearEnds();
                break;
            default :
                visitor.visitUnknown(frequencyId);
        }
    }

    /**
     * Same int parameter as the other overload, so the visitor's static type picks which one runs.
     * Every Period constant except TWICE_A_WEEK has a case; it and any unlisted id go to
     * visitUnknown. Example: 117 (AD_HOC) calls visitAdHoc, while Frequency.DAILY (1) calls
     * visitUnknown(1) because no Period uses 1.
     */
    public static void visit(final int periodId, final PeriodVisitor visitor){
        switch (periodId){
            case Period.ELEMENTARY:
                visitor.visitElementary();
                break;
            case Period.ONE_WEEK:
                visitor.visitOneWeek();
                break;
            case Period.TWO_WEEKS:
                visitor.visitTwoWeeks();
                break;
            case Period.ONE_MONTH:
                visitor.visitOneMonth();
                break;
            case Period.TWO_MONTHS:
                visitor.visitTwoMonths();
                break;
            case Period.THREE_MONTHS:
                visitor.visitThreeMonths();
                break;
            case Period.SIX_MONTHS:
                visitor.visitSixMonths();
                break;
            case Period.NINE_MONTHS:
                visitor.visitNineMonths();
                break;
            case Period.ONE_YEAR:
                visitor.visitOneYear();
                break;
            case Period.TWO_YEARS:
                visitor.visitTwoYears();
                break;
            case Period.THREE_YEARS:
                visitor.visitThreeYears();
                break;
            case Period.FIVE_YEARS:
                visitor.visitFiveYears();
                break;
            case Period.SEVEN_YEARS:
                visitor.visitSevenYears();
                break;
            case Period.TEN_YEARS:
                visitor.visitTenYears();
                break;
            case Period.FIFTEEN_YEARS:
                visitor.visitFifteenYears();
                break;
            case Period.TWENTY_YEARS:
                visitor.visitTwentyYears();
                break;
            case Period.FROM_CREATION:
                visitor.visitFromCreation();
                break;
            case Period.FROM_REFERENCE_DATE:
                visitor.visitFromReferenceDate();
                break;
            case Period.AD_HOC:
                visitor.visitAdHoc();
                break;
            case Period.BEGIN_OF_YEAR:
                visitor.visitBeginOfYear();
                break;
            case Period.BEGIN_OF_MONTH:
                visitor.visitBeginOfMonth();
                break;
            case Period.ONE_DAY:
                visitor.visitOneDay();
                break;
            case Period.HALF_MONTH:
                visitor.visitHalfMonth();
                break;
            case Period.FOUR_YEARS:
                visitor.visitFourYears();
                break;
            case Period.QUARTER_TO_DATE:
                visitor.visitQuarterToDate();
                break;
            case Period.LIFE_PERIOD:
                visitor.visitLifePeriod();
                break;
            case Period.FROM_FREE_DATE_1:
                visitor.visitFromFreeDate1();
                break;
            case Period.FROM_FREE_DATE_2:
                visitor.visitFromFreeDate2();
                break;
            case Period.FROM_FREE_DATE_3:
                visitor.visitFromFreeDate3();
                break;
            case Period.FROM_FREE_DATE_4:
                visitor.visitFromFreeDate4();
                break;
            case Period.FROM_FREE_DATE_5:
                visitor.visitFromFreeDate5();
                break;

            default:
                visitor.visitUnknown(periodId);
        }
    }

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * usable as switch labels. None of these values appears in Period, so an id names at most one
     * entry across both sets.
     */
    public interface Frequency {

        /**
         * Has no case in the frequency visit, so it always reaches visitUnknown.
         */
        final int NO_FREQUENCY = -1;
        final int ELEMENTARY = -2;
        final int DAILY = 1;
        final int WEEKLY = 2;
        final int MONTHLY = 3;
        final int BI_MONTHLY = 4;
        final int QUARTERLY= 5;
        final int HALF_YEARLY= 6;
        final int ANNUALLY= 7;
        final int TWICE_A_MONTH= 13;
        final int IN_FINE= 20;
        final int QUARTER_ENDS= 21;
        final int MONTH_ENDS= 22;
        final int YEAR_ENDS= 23;

    }

    /**
     * These ids are compared against the ID field of this object type in RiskExAntePeriodFilter.
     * Declaration order is not numeric order: FROM_FREE_DATE_2 is 128 while FROM_FREE_DATE_3 to 5
     * are 121 to 123, so a new id cannot be inferred from its neighbours.
     */
    public interface Period {

        /**
         * Differs from Frequency.ELEMENTARY (-2), so the two ELEMENTARY entries are separate ids
         * and each overload matches only its own.
         */
        final int ELEMENTARY = -3;
        final int ONE_WEEK = 100;
        /**
         * Neither the period visit nor PeriodVisitor has an entry for this id, so passing 8 ends
         * in visitUnknown(8).
         */
        final int TWICE_A_WEEK = 8;
        final int TWO_WEEKS = 11;
        final int HALF_MONTH = 14;
        final int ONE_MONTH = 101;
        final int TWO_MONTHS = 102;
        final int THREE_MONTHS = 103;
        final int SIX_MONTHS = 104;
        final int NINE_MONTHS = 113;
        final int ONE_YEAR = 105;
        final int TWO_YEARS = 106;
        final int THREE_YEARS = 107;
        final int FOUR_YEARS = 114;
        final int FIVE_YEARS = 108;
        final int SEVEN_YEARS = 124;
        final int TEN_YEARS = 112;
        final int FIFTEEN_YEARS = 125;
        final int TWENTY_YEARS = 126;
        final int BEGIN_OF_YEAR = 110;
        final int BEGIN_OF_MONTH = 111;

        final int QUARTER_TO_DATE  = 118;
        final int ONE_DAY = 115;

        final int FROM_CREATION = 109;
        final int FROM_REFERENCE_DATE = 116;
        final int AD_HOC = 117;

        final int LIFE_PERIOD = 127;

        final int FROM_FREE_DATE_1 = 119;
        final int FROM_FREE_DATE_2 = 128;
        final int FROM_FREE_DATE_3 = 121;
        final int FROM_FREE_DATE_4 = 122;
        final int FROM_FREE_DATE_5 = 123;
    }


    /**
     * Immutable holder of a period id; getCount returns 1 for every instance whatever the id.
     */
    public static class PeriodDescriptor {

        private final int periodId;

        public PeriodDescriptor(final int periodId) {
            this.periodId = periodId;
        }

        public int getPeriodId() {
            return periodId;
        }

        public int getCount() {
            return 1;
        }
    }

    /**
     * Callbacks for the frequency visit, one per case plus visitUnknown. Adding a method here
     * stops every implementer from compiling until it provides the method too.
     */
    public interface FrequencyVisitor {

        void visitElementary();

        void visitDaily();
        void visitWeekly();
        void visitTwiceAMonth();
        void visitMonthly();
        void visitBiMonthly();
        void visitQuarterly();
        void visitHalfYearly();
        void visitAnnually();
        void visitInFine();

        void visitQuarterEnds();
        void visitMonthEnds();
        void visitYearEnds();

        void visitUnknown(int frequencyId);
    }

    /**
     * Callbacks for the period visit; a new Period case needs a matching method here and in each
     * implementer.
     */
    public interface PeriodVisitor {

        void visitElementary();

        void visitOneDay();

        void visitOneWeek();

        void visitTwoWeeks();

        void visitOneMonth();

        void visitHalfMonth();
        void visitTwoMonths();

        void visitThreeMonths();

        void visitSixMonths();

        void visitNineMonths();

        void visitOneYear();

        void visitTwoYears();

        void visitThreeYears();

        void visitFourYears();

        void visitFiveYears();

        void visitSevenYears();

        void visitTenYears();

        void visitFifteenYears();

        void visitTwentyYears();

        void visitBeginOfYear();

        void visitBeginOfMonth();

        void visitQuarterToDate();

        void visitFromCreation();

        void visitFromReferenceDate();

        void visitAdHoc();

        void visitLifePeriod();

        void visitFromFreeDate1();

        void visitFromFreeDate2();

        void visitFromFreeDate3();

        void visitFromFreeDate4();

        void visitFromFreeDate5();

        void visitUnknown(int periodId);
    }

    /**
     * MoFilter that keeps period objects whose ID passes TFrequencyUtils.isRiskPeriod, with an
     * option to drop AD_HOC.
     */
    public static class RiskExAntePeriodFilter implements MoFilter {

        /**
         * When true, AD_HOC (117) is rejected before isRiskPeriod is consulted.
         */
        private final boolean hideAdHoc;

        public RiskExAntePeriodFilter(final boolean hideAdHoc) {
            this.hideAdHoc = hideAdHoc;
        }

        @Override
        public boolean accept(final ManagedObject periodMo) {
            // A null object is rejected before its ID is read.
            if (periodMo == null) {
               return false;
            }

            final Integer periodId = periodMo.get(ID);
            // The int constant makes the Integer unbox, so ids compare by value. Short-circuit:
            // with hideAdHoc false the AD_HOC test is skipped and isRiskPeriod alone decides; with
            // it true and id 117 the result is false without calling isRiskPeriod.
            return !(hideAdHoc && Period.AD_HOC == periodId)
                    && TFrequencyUtils.isRiskPeriod(periodId);
        }
    }
}
