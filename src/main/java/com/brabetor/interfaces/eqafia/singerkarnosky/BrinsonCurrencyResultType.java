/*
 * Defines the metadata for a currency attribution result row and registers how such rows are shown
 * as text and how generic attribution code finds their fields. Static initialisation creates the
 * builder, then each field constant adds itself to it, then the closing static block adds the key
 * and the registrations. The type stringifier picks a row's label from its instrument, currency or
 * classification link. The nested Result adapter, registered under AttrResult.ID, maps generic
 * result roles onto these fields and returns null for roles this type lacks.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Describes the in-memory currency attribution result row; setNotInDatabase keeps it out of
 * persistence.
 */
public class BrinsonCurrencyResultType {
    /**
     * Every field below registers itself on this builder during static initialisation, so INSTANCE
     * is taken before the fields and completed by them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BrinsonCurrencyResult").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * ID is the only field here that calls setNullAllowed(false), and the static block below makes
     * it the key; the other fields either allow null explicitly or keep the builder's default.
     */
    public static final IntegerField ID = FieldFactory
            .init(builder, "id", "ID")
            .setNullAllowed(false)
            .asInteger();
    public static final IntegerField FATHER_ID = FieldFactory
            .init(builder, "fatherId", "FATHER_ID")
            .asInteger();
    /**
     * RESULT_ID is a long, unlike the integer ID, and the Result adapter hands it out as the
     * result id.
     */
    public static final LongField RESULT_ID = FieldFactory
            .init(builder, "resultId", "RESULT_ID")
            .asLong();
    /**
     * Nullable soft link to the instrument reference type; when it is set, it alone decides the
     * row's label in CurrencyResultStringifier.
     */
    public static final LinkField INSTR_ID = FieldFactory
            .init(builder, "instrId", "INSTR_ID")
            .setNullAllowed(true)
            .asSoftLink(ATTRInstrRefType.INSTANCE);
    public static final IntegerField RELEASE_NUMBER = FieldFactory
            .init(builder, "releaseNumber", "RELEASE_NUMBER")
            .asInteger();
    /**
     * Second choice for the label, used only when INSTR_ID is null.
     */
    public static final LinkField CURRENCY_ID = FieldFactory
            .init(builder, "currencyId", "CURRENCY_ID")
            .setNullAllowed(true)
            .asSoftLink(TCurrencyType.INSTANCE);
    /**
     * Used for the label only when both INSTR_ID and CURRENCY_ID are null; the Result adapter
     * exposes it as the UD segment field.
     */
    public static final LinkField CLASSIF_ID = FieldFactory
            .init(builder, "classifId", "CLASSIF_ID")
            .setNullAllowed(true)
            .asSoftLink(UdSegmentType.INSTANCE);
    /**
     * Unlike its neighbouring links, this one does not call setNullAllowed, so its nullability is
     * whatever the builder gives by default.
     */
    public static final LinkField USER_DEFINED_GROUP_ID = FieldFactory
            .init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID")
            .asSoftLink(UdGroupType.INSTANCE);
    public static final IntegerField GROUP_ORDER = FieldFactory
            .init(builder, "groupOrder", "GROUP_ORDER")
            .setNullAllowed(true)
            .asInteger();
    /**
     * The second name carries an ATINS_ prefix that the first name lacks, so a lookup by either
     * name must use it exactly as written.
     */
    public static final LinkField HEAD_STOCK_ID = FieldFactory
            .init(builder, "headStockId", "ATINS_HEAD_STOCK_ID")
            .setNullAllowed(true)
            .asSoftLink(ATTRInstrRefType.INSTANCE);
    /**
     * Paired with HEAD_STOCK_ID; the Result adapter returns both through getHeadStockIdField and
     * getIsHeadStockField.
     */
    public static final BooleanField IS_HEAD_STOCK = FieldFactory
            .init(builder, "isHeadStock", "IS_HEAD_STOCK")
            .asBoolean();

    /**
     * Portfolio-side figures; every double field in this type is declared with
     * DoubleFormat.PERCENT.
     */
    public static final DoubleField PORTF_WEIGHTING = FieldFactory
            .init(builder, "portfWeighting", "PORTF_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_BEGIN_WEIGHTING = FieldFactory
            .init(builder, "portfBeginWeighting", "PORTF_BEGIN_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_END_WEIGHTING = FieldFactory
            .init(builder, "portfEndWeighting", "PORTF_END_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_PERF_CURRENCY = FieldFactory
            .init(builder, "portfPerfCurrency", "PORTF_PERF_CURRENCY")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_RFR_PERF = FieldFactory
            .init(builder, "portfRfrPerf", "PORTF_RFR_PERF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_RFR_CONTRIB = FieldFactory
            .init(builder, "portfRfrContrib", "PORTF_RFR_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_PERF = FieldFactory
            .init(builder, "portfPerf", "PORTF_PERF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_INSTR_PERF = FieldFactory
            .init(builder, "portfInstrPerf", "PORTF_INSTR_PERF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_CONTRIB = FieldFactory
            .init(builder, "portfContrib", "PORTF_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_INSTR_CONTRIB = FieldFactory
            .init(builder, "portfInstrContrib", "PORTF_INSTR_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * Benchmark-side figures, one for each portfolio-side field above and in the same order, so a
     * change to one side usually needs the same change here.
     */
    public static final DoubleField BENCH_WEIGHTING = FieldFactory
            .init(builder, "benchWeighting", "BENCH_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_BEGIN_WEIGHTING = FieldFactory
            .init(builder, "benchBeginWeighting", "BENCH_BEGIN_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_END_WEIGHTING = FieldFactory
            .init(builder, "benchEndWeighting", "BENCH_END_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_PERF_CURRENCY = FieldFactory
            .init(builder, "benchPerfCurrency", "BENCH_PERF_CURRENCY")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_RFR_PERF = FieldFactory
            .init(builder, "benchRfrPerf", "BENCH_RFR_PERF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_RFR_CONTRIB = FieldFactory
            .init(builder, "benchRfrContrib", "BENCH_RFR_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_PERF = FieldFactory
            .init(builder, "benchPerf", "BENCH_PERF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_INSTR_PERF = FieldFactory
            .init(builder, "benchInstrPerf", "BENCH_INSTR_PERF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_CONTRIB = FieldFactory
            .init(builder, "benchContrib", "BENCH_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_INSTR_CONTRIB = FieldFactory
            .init(builder, "benchInstrContrib", "BENCH_INSTR_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * The first name ends in Abs while the second does not, so a lookup by name must use the exact
     * one it needs.
     */
    public static final DoubleField CURRENCY_EFFECT = FieldFactory
            .init(builder, "currencyEffectAbs", "CURRENCY_EFFECT")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CURRENCY_EXCESS_RETURN = FieldFactory
            .init(builder, "currencyXsAbs", "CURRENCY_EXCESS_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    /**
     * Here both names carry the absolute suffix, Abs in the first and _ABS in the second.
     */
    public static final DoubleField CURRENCY_TRADING_EFFECT = FieldFactory
            .init(builder, "curTradingEffectAbs", "CURRENCY_TRADING_EFFECT_ABS")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * The Result adapter returns null for the calcul date role, so code reading the date through
     * AttrResult does not reach this field.
     */
    public static final DateField CALCUL_DATE = FieldFactory
            .init(builder, "calculDate", "CALCUL_DATE")
            .asDate();

    static {
        // Runs after all field constants are initialised, since static initialisers execute in
        // textual order.
        builder.addKey(ID);

        // Each of these two registrations builds its own CurrencyResultStringifier, so each holds
        // its own set of link stringifiers.
        TypeStringifiers.registerStringifier(INSTANCE, new CurrencyResultStringifier());
        FieldStringifiers.registerStringifier(ID, new CurrencyResultStringifier());
        // Generic code that asks INSTANCE for its AttrResult.ID data gets the Result adapter
        // below.
        INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
    }

    /**
     * Labels a row by delegating to one of three link stringifiers; it is registered both for the
     * whole type and for the ID field.
     */
    private static class CurrencyResultStringifier implements MoStringifier {
        /**
         * The stringifiers for the linked types are fetched once, when this object is built in the
         * static block, not on each toString call.
         */
        private final MoLinkStringifier classifStringifier = new MoLinkStringifier(CLASSIF_ID,
                TypeStringifiers.getStringifier(UdSegmentType.INSTANCE));
        private final MoLinkStringifier currencyStringifier = new MoLinkStringifier(CURRENCY_ID,
                TypeStringifiers.getStringifier(TCurrencyType.INSTANCE));
        private final MoLinkStringifier instrStringifier = new MoLinkStringifier(INSTR_ID,
                TypeStringifiers.getStringifier(ATTRInstrRefType.INSTANCE));

        /**
         * Example: a row with INSTR_ID null and CURRENCY_ID set is labelled by
         * currencyStringifier, whatever CLASSIF_ID holds.
         */
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // Objects of any other type are rendered as an empty string instead of failing.
            if (!INSTANCE.equals(mo.getObjectType())) {
                return "";
            }
            // Label precedence: instrument first, then currency, then classification segment when
            // both others are null.
            Integer instrId = mo.get(INSTR_ID);
            if (instrId != null) {
                return instrStringifier.toString(mo, moSet);
            }
            Integer currencyId = mo.get(CURRENCY_ID);
            if (currencyId != null) {
                return currencyStringifier.toString(mo, moSet);
            }
            // Reached also when CLASSIF_ID is null; what is returned then is left to
            // classifStringifier.
            return classifStringifier.toString(mo, moSet);
        }
    }

    /**
     * Maps the generic attribution result roles onto this type's fields; roles with no matching
     * field return null, so callers must allow null.
     */
    private static class Result implements AttrResult {
        /**
         * Ties the adapter to this type, so the role fields below always belong to INSTANCE.
         */
        public ObjectType getObjectType() {
            return INSTANCE;
        }

        @Override
        public LongField getId() {
            // Returns RESULT_ID rather than the integer key ID, so the adapter's id is a different
            // field from the type's key.
            return RESULT_ID;
        }

        public LinkField getPortfolioField() {
            // This type has no portfolio, configuration or benchmark field, so these three roles
            // yield null.
            return null;
        }

        public LinkField getConfigurationField() {
            return null;
        }

        public LinkField getBenchmarkField() {
            return null;
        }

        @Override
        public LinkField getInstrumentField() {
            // The instrument and its release number are returned as a pair, INSTR_ID with
            // RELEASE_NUMBER.
            return INSTR_ID;
        }

        @Override
        public IntegerField getInstrReleaseNumberField() {
            return RELEASE_NUMBER;
        }

        @Override
        public LinkField getUdSegmentField() {
            return CLASSIF_ID;
        }

        @Override
        public LinkField getUserDefinedGroupField() {
            return USER_DEFINED_GROUP_ID;
        }

        @Override
        public DateField getCalculDateField() {
            // Returns null even though the type declares CALCUL_DATE.
            return null;
        }

        /**
         * No begin date, end date or frequency field exists in this type, so these three roles
         * yield null.
         */
        public DateField getBeginDateField() {
            return null;
        }

        public DateField getEndDateField() {
            return null;
        }

        public LinkField getFrequencyField() {
            return null;
        }

        @Override
        public LinkField getChildPortfolioField() {
            // Null because this type has no child portfolio link.
            return null;
        }

        @Override
        public LinkField getHeadStockIdField() {
            return HEAD_STOCK_ID;
        }

        @Override
        public BooleanField getIsHeadStockField() {
            return IS_HEAD_STOCK;
        }

        /**
         * None of the remaining roles up to isVintageField has a matching field here, so each
         * returns null.
         */
        public LinkField getClassCurrencyField() {
            return null;
        }

        public Field getSamplingFrequencyField() {
            return null;
        }

        public LinkField getUserField() { return null; }

        public DateField getRunningDateField() { return null;}

        /**
         * Despite its name, this returns a field and not a flag value; here that field is null.
         */
        public BooleanField isVintageField() { return null;}
    }
}
