/*
 * Describes an in-memory table of multi-factor risk results, one row per factor, and ties each of
 * its columns to a field of RiskMultiFactorResultType, the registered underlying type. Six
 * percentage columns map directly onto result fields. The three exposure columns are free columns
 * whose text comes from ExposureStringifier, which picks a decimal or percent format from the
 * row's risk factor type and blanks values below a floor. Marker data set during static
 * initialisation lets getAllFields and getRestrictedFields list the columns later, and a post-init
 * hook builds the default table model once the type is complete.
 */
package com.brabetor.tablemodel.restitution.risk.multifactor;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.util.format.DecimalFormat;
import com.brabetor.core.util.format.Format;
import com.brabetor.core.util.format.PercentFormat;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RiskMultiFactorByFactorTableType {
    
    /**
     * Every field below is created through this builder, so it must stay declared first, because
     * static initialisers run in textual order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskMultiFactorByFactorTable").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
    public static final DoubleField PORTFOLIO_EXPOSURE = FieldFactory.init(builder, "portfolioExposure", "PORTFOLIO_EXPOSURE").asDouble();
    public static final DoubleField BENCHMARK_EXPOSURE = FieldFactory.init(builder, "benchmarkExposure", "BENCHMARK_EXPOSURE").asDouble();
    public static final DoubleField LOADINGS = FieldFactory.init(builder, "loadings", "LOADINGS").asDouble();
    public static final DoubleField VAR_CONTRIB = FieldFactory.init(builder, "varContrib", "VAR_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField COV_CONTRIB = FieldFactory.init(builder, "covContrib", "COV_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField TOTAL_TE = FieldFactory.init(builder, "totalTe", "TOTAL_TE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ANNUALISED_TE = FieldFactory.init(builder, "annualisedTe", "ANNUALISED_TE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField RISK_STRUCTURE = FieldFactory.init(builder, "riskStructure", "RISK_STRUCTURE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONTRIB_TE = FieldFactory.init(builder, "contribTe", "CONTRIB_TE").asDouble(DoubleFormat.PERCENT);
    /**
     * USER_ID is the only field declared nullable; like RUNNING_DATE it is registered as a plain
     * column and carries no marker, so neither list built by getFields includes it.
     */
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    /**
     * Marker keys whose stored value is the column itself; they must be declared before the static
     * block, which uses them through register and registerDirect, or they would still be null when
     * it runs.
     */
    private static final KeyInfo<DoubleField> ALL_FIELDS = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<DoubleField> RESTRICTED_FIELD = TypeKeyInfoGenerator.createKey();
    
    static {
        // ID is the sole key, so getFieldsWithoutKeyFields skips it and the field lists never
        // contain it.
        builder.addKey(ID);
        TableModels.registerUnderlyingType(INSTANCE, RiskMultiFactorResultType.INSTANCE);
        // Supplies text for the free columns added by register; only the three exposure fields are
        // handled, and any other field reaching getStringifier throws InvalidCodeException.
        TableModels.registerFreeFieldProvider(INSTANCE, new TableModels.FieldStringifierProviderFactory() {
            @Override
            public TableModels.FieldStringifierProvider create(final MoDescriptionHandler descriptionHandler) {
                return new TableModels.FieldStringifierProvider() {
                    @Override
                    public Operation getOperation(Field modelField) {
                        // No operation is supplied for any field, so the free columns get their
                        // text through getStringifier.
                        return Ops.NULL;
                    }
                    @Override
                    public MoStringifier getStringifier(Field modelField, Locale locale, OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision precision) {
                        // Each branch passes the matching RiskMultiFactorResultType field, because
                        // the stringifier reads the value from the underlying result object rather
                        // than from a table row.
                        if (PORTFOLIO_EXPOSURE.equals(modelField)) {
                            return new ExposureStringifier(RiskMultiFactorResultType.PORTFOLIO_EXPOSURE, locale, floor, precision);
                        } else if (BENCHMARK_EXPOSURE.equals(modelField)) {
                            return new ExposureStringifier(RiskMultiFactorResultType.BENCHMARK_EXPOSURE, locale, floor, precision);
                        } else if (LOADINGS.equals(modelField)) {
                            return new ExposureStringifier(RiskMultiFactorResultType.LOADINGS, locale, floor, precision);
                        } else
                            throw new InvalidCodeException("Field is not an Exposure Field !");
                    }
                    // The provider keeps no state, so there is nothing to clear.
                    @Override
                    public void clearCache() { }
                };
            }
        });
        TableModels.registerColumn(USER_ID, RiskMultiFactorResultType.USER_ID);
        TableModels.registerColumn(RUNNING_DATE, RiskMultiFactorResultType.RUNNING_DATE);
        // Exposure columns are registered without an original field and are therefore rendered by
        // the free field provider above; they are marked for the full list but not the restricted
        // one.
        register(PORTFOLIO_EXPOSURE, RiskMultiFactorResultType.PORTFOLIO_EXPOSURE);
        register(BENCHMARK_EXPOSURE, RiskMultiFactorResultType.BENCHMARK_EXPOSURE);
        register(LOADINGS, RiskMultiFactorResultType.LOADINGS);
        
        // Percentage columns map straight onto their result fields and are marked for both the
        // full and the restricted lists.
        registerDirect(VAR_CONTRIB, RiskMultiFactorResultType.VAR_CONTRIB);
        registerDirect(COV_CONTRIB, RiskMultiFactorResultType.COV_CONTRIB);
        registerDirect(TOTAL_TE, RiskMultiFactorResultType.TOTAL_TE);
        registerDirect(ANNUALISED_TE, RiskMultiFactorResultType.ANNUALISED_TE);
        registerDirect(RISK_STRUCTURE, RiskMultiFactorResultType.RISK_STRUCTURE);
        registerDirect(CONTRIB_TE, RiskMultiFactorResultType.CONTRIB_TE);

        // Building the default model waits until the type is complete, since it refers to INSTANCE
        // and to the fields declared here.
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() { RiskMultiFactorTableInstances.registerByFactorInstance();
            }
        });
    }

    /**
     * Registers a column with no source field, records the result field under
     * ORIGINAL_MODEL_FIELD, and marks the column for getAllFields only.
     */
    private static void register(DoubleField tableModelField, DoubleField originalField) {
        TableModels.registerColumn(tableModelField);
        tableModelField.registerAdditionalData(RiskMultiFactorTableInstances.ORIGINAL_MODEL_FIELD, originalField);
        tableModelField.registerAdditionalData(ALL_FIELDS, tableModelField);
    }
    
    /**
     * Same as register, but passes the source field to registerColumn and also marks the column
     * for getRestrictedFields.
     */
    private static void registerDirect(DoubleField tableModelField, DoubleField originalField) {
        TableModels.registerColumn(tableModelField, originalField);
        tableModelField.registerAdditionalData(RiskMultiFactorTableInstances.ORIGINAL_MODEL_FIELD, originalField);
        tableModelField.registerAdditionalData(ALL_FIELDS, tableModelField);
        tableModelField.registerAdditionalData(RESTRICTED_FIELD, tableModelField);
    }
    
    public static List<DoubleField> getAllFields() {
        return getFields(ALL_FIELDS);
    }
    
    public static List<DoubleField> getRestrictedFields() {
        return getFields(RESTRICTED_FIELD);
    }
    
    /**
     * Collects the type's non-key fields that carry the given marker; because the marker's value
     * is the field itself, it comes back typed as DoubleField without a cast. With the
     * registrations above, ALL_FIELDS yields the nine double columns and RESTRICTED_FIELD the six
     * direct ones.
     */
    private static List<DoubleField> getFields(KeyInfo<DoubleField> keyInfo) {
        List<DoubleField> fields = new ArrayList<DoubleField>();
        for (Field field : INSTANCE.getFieldsWithoutKeyFields()) {
            if (keyInfo.getAdditionalData(field) != null) {
                fields.add(keyInfo.getAdditionalData(field));
            }
        }
        return fields;
    }
    
    /**
     * Formats one exposure value of a result object, keeping the caller's locale, floor and
     * precision and choosing the number format afresh for each row.
     */
    private static class ExposureStringifier implements MoStringifier {
        
        private final DoubleField doubleField;
        private final Locale locale;
        private final OpStringifierProperties.Floor floor;
        private final OpStringifierProperties.ExternalPrecision precision;
        
        private ExposureStringifier(DoubleField doubleField, Locale locale, OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision precision) {
            this.doubleField = doubleField;
            this.locale = locale;
            this.floor = floor;
            this.precision = precision;
        }
        @Override
        public String toString(ManagedObject riskMultiFactorMo, ReadOnlyMoSet moSet) {
            // The factor type id selects the format; a fresh visitor is built on each call because
            // the visitor keeps a flag that, once set, would make later rows use the decimal
            // format too.
            Integer factorTypeId = riskMultiFactorMo.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID);
            FormatRiskFactorTypeVisitor factorTypeVisitor = new FormatRiskFactorTypeVisitor(locale);
            TRiskFactorTypeType.visit(factorTypeId, factorTypeVisitor);
            Format format = factorTypeVisitor.getFormat();
            // Minimum and maximum fraction digits get the same value, so every value shows exactly
            // that many decimals and is padded with zeros where needed.
            format.setMaximumFractionDigits(getPrecision());
            format.setMinimumFractionDigits(getPrecision());
            return truncate(format, riskMultiFactorMo.get(doubleField));
        }
        // Four decimals by default, shifted by the external precision and never negative
        private int getPrecision() {
            if (precision == null) {
                return 4;
            }
            // For example, an external precision of 2 gives 6 decimals, while -6 gives -2, which
            // is clamped to 0.
            int precisionValue = 4 + precision.getPrecision();
            return precisionValue < 0 ? 0 : precisionValue;
        }
        public String truncate(Format format, Double value) {
            // A missing value gives null, as does a value below the floor; a missing floor or
            // floor value means no filtering.
            if (value == null) {
                return null;
            }
            if (floor == null) {
                return format.format(value);
            }
            Double floorValue = floor.getValue();
            if (floorValue == null) {
                return format.format(value);
            }
            // Both sides are compared in absolute value, so with a floor of 0.001 a value of
            // -0.0004 returns null while -0.002 is formatted.
            if (Math.abs(value) < Math.abs(floorValue)) {
                return null;
            }
            return format.format(value);
        }
    }
    
    /**
     * Chooses the number format for a risk factor type: the duration, government curve, swap curve
     * and systematic spread types set a flag that selects a decimal format, and every other type,
     * unknown included, keeps the percent format.
     */
    public static class FormatRiskFactorTypeVisitor implements TRiskFactorTypeType.RiskFactorTypeVisitor {

        /**
         * Starts false and is never reset, so an instance serves a single visit.
         */
        private boolean forceDecimalFormat = false;
        
        private final Locale locale;
        
        public FormatRiskFactorTypeVisitor(Locale locale) {
            this.locale = locale;
        }

        @Override
        public void visitCurrency() { }
        @Override
        public void visitDuration()
        { forceDecimalFormat = true; }
        @Override
        public void visitGovCurve()
        { forceDecimalFormat = true; }
        @Override
        public void visitSwapCurve()
        { forceDecimalFormat = true; }
        @Override
        public void visitSystematicSpread()
        { forceDecimalFormat = true; }
        @Override
        public void visitSpecificSpread() { }
        @Override
        public void visitPaydown() { }
        @Override
        public void visitInflationSurprise() { }
        @Override
        public void visitUnknown() { }
        
        /**
         * A new Format is built on each call, so the caller can change its fraction digits without
         * affecting any other caller.
         */
        public Format getFormat() {
            if (forceDecimalFormat) {
                return new DecimalFormat(locale);
            }
            return new PercentFormat((char) 0, locale);
        }
        
        /**
         * Reports the flag after a visit, for callers that need the choice itself rather than the
         * Format.
         */
        public boolean forceDecimalFormat() {
            return forceDecimalFormat;
        }
    }
}
