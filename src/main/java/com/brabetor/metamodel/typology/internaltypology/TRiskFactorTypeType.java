/*
 * Defines the internal typology object type for risk factor types and the static tables that go
 * with it. A single builder creates the object type and its fields, then records a managed object
 * for each id: eight real types with ids 0 to 7, plus two with the negative ids
 * SYSTEMATIC_TOTAL_ID and ALL_AGGREGATED. A visitor dispatches an integer id to one callback per
 * real type. The name and instrument-based lookups use that visitor to resolve the matching
 * managed object. A separate multi-valued map, keyed by instrument type number, IRS flag and
 * government flag, lists which factor type ids apply to each kind of instrument.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TRiskFactorTypeType {
    /**
     * Shared by every field and managed object below, so it must be initialized first; static
     * initializers run in textual order, and everything after this line depends on it.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TRiskFactorType", 40);
    /**
     * The object type that getRiskFactorTypeName passes to TypeStringifiers to pick the formatter
     * for these objects.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    /**
     * Non-null with a default of false; each TRiskFactorTypeMo constructor sets it explicitly
     * anyway, and isInstrumentBasedFactor relies on it never being null when unboxing.
     */
    public static final BooleanField IS_INSTRUMENT_BASED =
        FieldFactory.init(builder, "isInstrumentBased", "IS_INSTRUMENT_BASED")
            .setDefaultValue(false)
            .setNullAllowed(false)
            .asBoolean();

    /**
     * Negative ids get managed objects in the static block further down, but visit sends them to
     * visitUnknown like any other id outside 0 to 7.
     */
    public static final int SYSTEMATIC_TOTAL_ID = -2;
    public static final int ALL_AGGREGATED = -1;

    /**
     * Real factor type ids run from 0 to 7. The numeric literals in the MO_ constants must stay in
     * step with these.
     */
    public static final int CURRENCY_ID = 0;
    public static final int DURATION_ID = 1;
    public static final int GOV_CURVE_ID = 2;
    public static final int SWAP_CURVE_ID = 3;
    public static final int SYSTEMATIC_SPREAD_ID = 4;
    public static final int SPECIFIC_SPREAD_ID = 5;
    public static final int PAYDOWN_ID = 6;
    public static final int INFLATION_SURPRISE_ID = 7;

    /**
     * One callback per real factor type id, plus visitUnknown for every other id. An
     * implementation therefore sees exactly one call per dispatch.
     */
    public interface RiskFactorTypeVisitor {
        void visitCurrency();

        void visitDuration();

        void visitGovCurve();

        void visitSwapCurve();

        void visitSystematicSpread();

        void visitSpecificSpread();

        void visitPaydown();

        void visitInflationSurprise();

        void visitUnknown();
    }

    /**
     * Calls exactly one visitor method. The default branch covers negative ids, including
     * SYSTEMATIC_TOTAL_ID and ALL_AGGREGATED, and any id above 7; for example, visit(-1, v) calls
     * v.visitUnknown().
     */
    public static void visit(int riskFactorTypeId,
                             RiskFactorTypeVisitor visitor) {
        switch (riskFactorTypeId) {
            case CURRENCY_ID:
                visitor.visitCurrency();
                break;
            case DURATION_ID:
                visitor.visitDuration();
                break;
            case GOV_CURVE_ID:
                visitor.visitGovCurve();
                break;
            case SWAP_CURVE_ID:
                visitor.visitSwapCurve();
                break;
            case SYSTEMATIC_SPREAD_ID:
                visitor.visitSystematicSpread();
                break;
            case SPECIFIC_SPREAD_ID:
                visitor.visitSpecificSpread();
                break;
            case PAYDOWN_ID:
                visitor.visitPaydown();
                break;
            case INFLATION_SURPRISE_ID:
                visitor.visitInflationSurprise();
                break;
            default:
                visitor.visitUnknown();
                break;
        }
    }

    /**
     * Composite map key made of an instrument type number and two flags, any of which may be null.
     * The IRS keys and OTHERS depend on null fields comparing equal to null.
     */
    static class RiskFactorInstrumentType {
        Integer instrumentType;
        Boolean isIRS;
        Boolean isGovernment;

        RiskFactorInstrumentType(Integer instrumentType, Boolean IRS, Boolean government) {
            this.instrumentType = instrumentType;
            this.isIRS = IRS;
            this.isGovernment = government;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Pattern-matching instanceof both rejects a null argument and binds the cast value to
            // that.
            if (!(o instanceof RiskFactorInstrumentType that)) {
                return false;
            }

            // Each field is compared null-safely: two nulls match, and a null never matches a
            // non-null value.
            if (instrumentType != null ? !instrumentType.equals(that.instrumentType) : that.instrumentType != null) {
                return false;
            }
            if (isGovernment != null ? !isGovernment.equals(that.isGovernment) : that.isGovernment != null) {
                return false;
            }
            return isIRS != null ? isIRS.equals(that.isIRS) : that.isIRS == null;
        }

        @Override
        public int hashCode() {
            // Combines the three field hashes with the usual multiplier of 31, treating null as 0,
            // so keys that are equal hash equally. For GOVERNMENT_BOND: 3 gives 3; 3*31 + 1237
            // (false) = 1330; 1330*31 + 1231 (true) = 42461.
            int result = instrumentType != null ? instrumentType.hashCode() : 0;
            result = 31 * result + (isIRS != null ? isIRS.hashCode() : 0);
            result = 31 * result + (isGovernment != null ? isGovernment.hashCode() : 0);
            return result;
        }
    }

    /**
     * The GOV and CORP keys in each pair differ only in isGovernment, so lookups must supply that
     * flag to get the right list.
     */
    private static final RiskFactorInstrumentType GOVERNMENT_BOND =
        new RiskFactorInstrumentType(3, false, true);
    private static final RiskFactorInstrumentType CORPORATE_BOND =
        new RiskFactorInstrumentType(3, false, false);

    private static final RiskFactorInstrumentType MBS_GOV =
        new RiskFactorInstrumentType(17, false, true);
    private static final RiskFactorInstrumentType MBS_CORP =
        new RiskFactorInstrumentType(17, false, false);

    /**
     * The IRS keys leave instrumentType null. getRiskFactorTypes reaches them only through its IRS
     * branch, so the caller's instrument type number plays no part for swaps.
     */
    private static final RiskFactorInstrumentType IRS_GOV =
        new RiskFactorInstrumentType(null, true, true);
    private static final RiskFactorInstrumentType IRS_CORP =
        new RiskFactorInstrumentType(null, true, false);

    private static final RiskFactorInstrumentType INFLATION_LINKER_GOV =
        new RiskFactorInstrumentType(5, false, true);
    private static final RiskFactorInstrumentType INFLATION_LINKER_CORP =
        new RiskFactorInstrumentType(5, false,
            false);

    private static final RiskFactorInstrumentType CDS_GOV =
        new RiskFactorInstrumentType(16, false, true);
    private static final RiskFactorInstrumentType CDS_CORP =
        new RiskFactorInstrumentType(16, false, false);

    private static final RiskFactorInstrumentType CONVERTIBLE_GOV =
        new RiskFactorInstrumentType(4, false, true);
    private static final RiskFactorInstrumentType CONVERTIBLE_CORP =
        new RiskFactorInstrumentType(4, false, false);

    private static final RiskFactorInstrumentType BOND_FUTURE_GOV =
        new RiskFactorInstrumentType(6, false, true);
    private static final RiskFactorInstrumentType BOND_FUTURE_CORP =
        new RiskFactorInstrumentType(6, false, false);

    private static final RiskFactorInstrumentType CURRENCY_GOV =
        new RiskFactorInstrumentType(1, false, true);
    private static final RiskFactorInstrumentType CURRENCY_FUTURE_GOV =
        new RiskFactorInstrumentType(21, false, true);
    private static final RiskFactorInstrumentType CURRENCY_OPTION_GOV =
        new RiskFactorInstrumentType(14, false, true);

    private static final RiskFactorInstrumentType CURRENCY_CORP =
        new RiskFactorInstrumentType(1, false, false);
    private static final RiskFactorInstrumentType CURRENCY_FUTURE_CORP =
        new RiskFactorInstrumentType(21, false, false);
    private static final RiskFactorInstrumentType CURRENCY_OPTION_CORP =
        new RiskFactorInstrumentType(14, false, false);

    private static final RiskFactorInstrumentType FUTURE_OPTION_GOV =
        new RiskFactorInstrumentType(13, false, true);
    private static final RiskFactorInstrumentType FUTURE_OPTION_CORP =
        new RiskFactorInstrumentType(13, false, false);

    private static final RiskFactorInstrumentType FLOATING_RATE_BOND_GOV =
        new RiskFactorInstrumentType(19, false, true);
    private static final RiskFactorInstrumentType FLOATING_RATE_BOND_CORP =
        new RiskFactorInstrumentType(19, false,
            false);

    private static final RiskFactorInstrumentType MONEY_MARKET_FUTURE_GOV =
        new RiskFactorInstrumentType(9, false,
            true);
    private static final RiskFactorInstrumentType MONEY_MARKET_FUTURE_CORP =
        new RiskFactorInstrumentType(9, false,
            false);

    /**
     * Fallback key with all three fields null; getRiskFactorTypes returns its list whenever no
     * specific key matches.
     */
    public static final RiskFactorInstrumentType OTHERS = new RiskFactorInstrumentType(null, null, null);

    /**
     * Filled once in the static block below and read by getRiskFactorTypes; each key maps to the
     * list of factor type ids added for it.
     */
    public static final MultiValuesHashMap<RiskFactorInstrumentType, Integer> riskFactorTypesByInstrumentType =
        new MultiValuesHashMap<>();

    static {
        // Every key added here receives CURRENCY_ID and SPECIFIC_SPREAD_ID. INFLATION_SURPRISE_ID
        // is added to no key, so getRiskFactorTypes never returns it.
        riskFactorTypesByInstrumentType.add(GOVERNMENT_BOND, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(GOVERNMENT_BOND, DURATION_ID);
        riskFactorTypesByInstrumentType.add(GOVERNMENT_BOND, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(GOVERNMENT_BOND, SPECIFIC_SPREAD_ID);

        // The corporate variant adds SWAP_CURVE_ID and SYSTEMATIC_SPREAD_ID to the four ids the
        // government bond gets; most other GOV/CORP pairs below differ in the same way.
        riskFactorTypesByInstrumentType.add(CORPORATE_BOND, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CORPORATE_BOND, DURATION_ID);
        riskFactorTypesByInstrumentType.add(CORPORATE_BOND, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(CORPORATE_BOND, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(CORPORATE_BOND, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(CORPORATE_BOND, SPECIFIC_SPREAD_ID);

        // Both MBS keys receive the full range 0 to 6, and they are the only keys that include
        // PAYDOWN_ID.
        riskFactorTypesByInstrumentType.add(MBS_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(MBS_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(MBS_GOV, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(MBS_GOV, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(MBS_GOV, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(MBS_GOV, SPECIFIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(MBS_GOV, PAYDOWN_ID);

        riskFactorTypesByInstrumentType.add(MBS_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(MBS_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(MBS_CORP, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(MBS_CORP, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(MBS_CORP, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(MBS_CORP, SPECIFIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(MBS_CORP, PAYDOWN_ID);

        // Unlike most pairs, the government and corporate IRS keys have identical lists, ids 0 to
        // 5.
        riskFactorTypesByInstrumentType.add(IRS_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(IRS_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(IRS_GOV, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(IRS_GOV, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(IRS_GOV, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(IRS_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(IRS_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(IRS_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(IRS_CORP, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(IRS_CORP, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(IRS_CORP, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(IRS_CORP, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_GOV, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_CORP, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_CORP, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_CORP, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(INFLATION_LINKER_CORP, SPECIFIC_SPREAD_ID);

        // CDS keys skip DURATION_ID and both curve ids but keep SYSTEMATIC_SPREAD_ID, for
        // government and corporate alike.
        riskFactorTypesByInstrumentType.add(CDS_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CDS_GOV, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(CDS_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CDS_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CDS_CORP, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(CDS_CORP, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CONVERTIBLE_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_GOV, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CONVERTIBLE_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_CORP, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_CORP, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_CORP, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(CONVERTIBLE_CORP, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(BOND_FUTURE_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_GOV, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(BOND_FUTURE_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_CORP, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_CORP, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_CORP, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(BOND_FUTURE_CORP, SPECIFIC_SPREAD_ID);

        // The currency, currency future and currency option keys receive only CURRENCY_ID and
        // SPECIFIC_SPREAD_ID, the same list as OTHERS.
        riskFactorTypesByInstrumentType.add(CURRENCY_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CURRENCY_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CURRENCY_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CURRENCY_CORP, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CURRENCY_FUTURE_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CURRENCY_FUTURE_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CURRENCY_FUTURE_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CURRENCY_FUTURE_CORP, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CURRENCY_OPTION_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CURRENCY_OPTION_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(CURRENCY_OPTION_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(CURRENCY_OPTION_CORP, SPECIFIC_SPREAD_ID);

        // Future options get CURRENCY_ID, DURATION_ID and SPECIFIC_SPREAD_ID regardless of the
        // government flag.
        riskFactorTypesByInstrumentType.add(FUTURE_OPTION_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(FUTURE_OPTION_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(FUTURE_OPTION_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(FUTURE_OPTION_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(FUTURE_OPTION_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(FUTURE_OPTION_CORP, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_GOV, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_CORP, GOV_CURVE_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_CORP, SWAP_CURVE_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_CORP, SYSTEMATIC_SPREAD_ID);
        riskFactorTypesByInstrumentType.add(FLOATING_RATE_BOND_CORP, SPECIFIC_SPREAD_ID);

        // Money market futures mirror the future option lists: ids 0, 1 and 5 for both flags.
        riskFactorTypesByInstrumentType.add(MONEY_MARKET_FUTURE_GOV, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(MONEY_MARKET_FUTURE_GOV, DURATION_ID);
        riskFactorTypesByInstrumentType.add(MONEY_MARKET_FUTURE_GOV, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(MONEY_MARKET_FUTURE_CORP, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(MONEY_MARKET_FUTURE_CORP, DURATION_ID);
        riskFactorTypesByInstrumentType.add(MONEY_MARKET_FUTURE_CORP, SPECIFIC_SPREAD_ID);

        riskFactorTypesByInstrumentType.add(OTHERS, CURRENCY_ID);
        riskFactorTypesByInstrumentType.add(OTHERS, SPECIFIC_SPREAD_ID);

    }

    // registered with the builder only; they are not looked up through a constant
    static {
        // Calling the constructor is enough, because it adds the instance to the builder; the
        // reference itself is dropped.
        new TRiskFactorTypeMo(builder, SYSTEMATIC_TOTAL_ID, "systematicTotal", false);
        new TRiskFactorTypeMo(builder, ALL_AGGREGATED, "allTypes", false);
    }

    /**
     * These are created after the sentinel objects above, so the builder receives ids -2 and -1
     * before 0 to 7. The visitor below hands out these constants.
     */
    public static final TRiskFactorTypeMo MO_CURRENCY =
        new TRiskFactorTypeMo(builder, 0, "currency", false);
    public static final TRiskFactorTypeMo MO_DURATION =
        new TRiskFactorTypeMo(builder, 1, "duration", false);
    public static final TRiskFactorTypeMo MO_GOV_CURVE =
        new TRiskFactorTypeMo(builder, 2, "govCurve", false);
    public static final TRiskFactorTypeMo MO_SWAP_CURVE =
        new TRiskFactorTypeMo(builder, 3, "swapCurve", false);
    public static final TRiskFactorTypeMo MO_SYSTEMATIC_SPREAD =
        new TRiskFactorTypeMo(builder, 4, "systematicSpread", false);
    /**
     * Only this object and MO_PAYDOWN set isInstrumentBased to true, so isInstrumentBasedFactor
     * answers true for ids 5 and 6 only.
     */
    public static final TRiskFactorTypeMo MO_SPECIFIC_SPREAD =
        new TRiskFactorTypeMo(builder, 5, "specificSpread", true);
    public static final TRiskFactorTypeMo MO_PAYDOWN =
        new TRiskFactorTypeMo(builder, 6, "paydown", true);
    public static final TRiskFactorTypeMo MO_INFLATION_SURPRISE =
        new TRiskFactorTypeMo(builder, 7, "inflationSurprise", false);

    /**
     * Looks up the applicable factor type ids for an instrument. For example, (3, false, true)
     * matches GOVERNMENT_BOND and yields its ids 0, 1, 2 and 5. An unmatched key such as (99,
     * false, true) falls back to the OTHERS list.
     */
    public static List<Integer> getRiskFactorTypes(Integer sysInstrTypeId,
                                                   Boolean isIRS, Boolean isGovernment) {
        // Auto-unboxing means isIRS must be non-null, or a NullPointerException is thrown; in this
        // branch isGovernment must be non-null too. For swaps sysInstrTypeId is ignored, which is
        // why the IRS keys carry a null instrument type.
        if (isIRS) {
            return isGovernment ? riskFactorTypesByInstrumentType.get(IRS_GOV) :
                riskFactorTypesByInstrumentType.get(IRS_CORP);
        }
        // Here isIRS is always false, matching the isIRS flag on every non-IRS key in the table. A
        // null isGovernment builds a key that no entry has, so it reaches the OTHERS fallback.
        RiskFactorInstrumentType riskFactorInstrumentType =
            new RiskFactorInstrumentType(sysInstrTypeId, isIRS, isGovernment);
        List<Integer> riskFactors = riskFactorTypesByInstrumentType.get(riskFactorInstrumentType);
        // The method relies on get returning a list it can call isEmpty on when the key is absent,
        // and treats an empty list as no match.
        if (riskFactors.isEmpty()) {
            return riskFactorTypesByInstrumentType.get(OTHERS);
        } else {
            return riskFactors;
        }
    }

    /**
     * Returns an empty string for a null id. Otherwise it resolves the managed object through the
     * visitor and formats it with the stringifier registered for INSTANCE, using a MoSet built for
     * the default locale.
     */
    public static String getRiskFactorTypeName(Integer riskFactorTypeId) {
        if (riskFactorTypeId == null) {
            return "";
        }
        // Each call creates a new visitor because the visitor keeps the resolved object in a
        // field. For ids outside 0 to 7 that field stays null, and the null is what reaches the
        // stringifier.
        RiskFactorTypeInitialMOVisitor visitor = new RiskFactorTypeInitialMOVisitor();
        visit(riskFactorTypeId, visitor);
        ManagedObject riskFactorTypeMo = visitor.getRiskFactorTypeMo();
        return TypeStringifiers.
            getStringifier(INSTANCE).
            toString(riskFactorTypeMo, MoSetBuilder.init(Locale.getDefault()).getMoSet());
    }

    /**
     * Returns false for a null id; otherwise it reads IS_INSTRUMENT_BASED from the object that the
     * visitor resolves. For example, 6 resolves to MO_PAYDOWN and gives true, while 0 resolves to
     * MO_CURRENCY and gives false.
     */
    public static boolean isInstrumentBasedFactor(Integer riskFactorTypeId) {
        if (riskFactorTypeId == null) {
            return false;
        }
        RiskFactorTypeInitialMOVisitor visitor = new RiskFactorTypeInitialMOVisitor();
        visit(riskFactorTypeId, visitor);
        ManagedObject riskFactorTypeMo = visitor.getRiskFactorTypeMo();
        // The stored Boolean is unboxed into the primitive return value; every constructed object
        // sets this field, so it holds a value for ids 0 to 7.
        return riskFactorTypeMo.get(IS_INSTRUMENT_BASED);

    }

    /**
     * The constructor reads the static fields ID, EXT_CODE and IS_INSTRUMENT_BASED. Those are
     * declared above every construction site, so they are initialized before any instance is
     * created.
     */
    public static class TRiskFactorTypeMo extends WritableManagedObject {

        public TRiskFactorTypeMo(InternalTypologyTypeBuilder typeBuilder, int id,
                                 String extCode, Boolean isInstrumentBased) {
            super(typeBuilder.getObjectType());
            set(ID, id);
            set(EXT_CODE, extCode);
            set(IS_INSTRUMENT_BASED, isInstrumentBased);
            // Registration comes last, so the builder receives the object with all three values
            // already set.
            typeBuilder.add(this);
        }

    }

    /**
     * Holds at most one resolved object; each known callback overwrites the field with its
     * matching MO_ constant. The getter returns null until a callback has run.
     */
    public static class RiskFactorTypeInitialMOVisitor implements RiskFactorTypeVisitor {
        ManagedObject riskFactorTypeMo;

        public ManagedObject getRiskFactorTypeMo() {
            return riskFactorTypeMo;
        }

        @Override
        public void visitCurrency() {
            riskFactorTypeMo = MO_CURRENCY;
        }

        @Override
        public void visitDuration() {
            riskFactorTypeMo = MO_DURATION;
        }

        @Override
        public void visitGovCurve() {
            riskFactorTypeMo = MO_GOV_CURVE;
        }

        @Override
        public void visitSwapCurve() {
            riskFactorTypeMo = MO_SWAP_CURVE;
        }

        @Override
        public void visitSystematicSpread() {
            riskFactorTypeMo = MO_SYSTEMATIC_SPREAD;
        }

        @Override
        public void visitSpecificSpread() {
            riskFactorTypeMo = MO_SPECIFIC_SPREAD;
        }

        @Override
        public void visitPaydown() {
            riskFactorTypeMo = MO_PAYDOWN;
        }

        @Override
        public void visitInflationSurprise() {
            riskFactorTypeMo = MO_INFLATION_SURPRISE;
        }

        /**
         * Leaves the field untouched, so for ids other than 0 to 7 a freshly created visitor still
         * returns null from getRiskFactorTypeMo.
         */
        @Override
        public void visitUnknown() {

        }
    }


    /**
     * Each of these predicates compares the given, possibly null, id with a single constant
     * through IntegerUtils.equals.
     */
    public static boolean isSpecificRiskFactorType(Integer riskFactorTypeId) {
        return IntegerUtils.equals(SPECIFIC_SPREAD_ID, riskFactorTypeId);
    }

    public static boolean isCurrencyRiskFactorType(Integer riskFactorTypeId) {
        return IntegerUtils.equals(CURRENCY_ID, riskFactorTypeId);
    }

    public static boolean isDurationRiskFactorType(Integer riskFactorTypeId) {
        return IntegerUtils.equals(DURATION_ID, riskFactorTypeId);
    }

    public static boolean isGovCurveRiskFactorType(Integer riskFactorTypeId) {
        return IntegerUtils.equals(GOV_CURVE_ID, riskFactorTypeId);
    }

    public static boolean isSwapCurveRiskFactorType(Integer riskFactorTypeId) {
        return IntegerUtils.equals(SWAP_CURVE_ID, riskFactorTypeId);
    }

    public static boolean isSystematicSpreadRiskFactorType(Integer riskFactorTypeId) {
        return IntegerUtils.equals(SYSTEMATIC_SPREAD_ID, riskFactorTypeId);
    }

    public static boolean isPaydownRiskFactorType(Integer riskFactorTypeId) {
        return IntegerUtils.equals(PAYDOWN_ID, riskFactorTypeId);
    }

    /**
     * The ids that count as curve factors. Systematic spread is included here, alongside both
     * curve ids.
     */
    private static final List<Integer> CURVE_FACTOR_TYPE_IDS = Arrays.asList(
        TRiskFactorTypeType.GOV_CURVE_ID,
        TRiskFactorTypeType.SWAP_CURVE_ID,
        TRiskFactorTypeType.SYSTEMATIC_SPREAD_ID
    );

    /**
     * List.contains compares with equals, so a null id yields false. For example, 3 gives true,
     * while 1 and 5 give false.
     */
    public static boolean isCurveFactorType(Integer riskFactorTypeId) {
        return CURVE_FACTOR_TYPE_IDS.contains(riskFactorTypeId);
    }

}
