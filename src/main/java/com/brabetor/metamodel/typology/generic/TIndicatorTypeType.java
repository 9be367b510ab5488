/*
 * Defines the indicator-type typology, whose objects hold an indicator's source column, lag,
 * aggregability and aggregation mode, and relate each one to the object type that stores its
 * values. The TYPE flag selects that object type through getIndicatorObjectType; SOURCE, written
 * as table and column joined by a dot, yields the column name that getField looks up among that
 * type's non-key DoubleFields. getIndicatorField and getFieldName chain these steps, with free
 * indicators short-circuiting to InstrFreeIndicatorsType.VALUE. Class initialization also seeds a
 * default object and builds an LG instance from the same builder.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.TIndicatorFlagType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class TIndicatorTypeType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TIndicatorType", "T_INDICATOR_TYPE", "INDICATOR_TYPE_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * LAG defaults to 0, the same value as AT_DATE_LAG.
     */
    public static final IntegerField LAG = FieldFactory.init(builder, "lag", "LAG").setDefaultValue(0).asInteger();
    public static final StringField SOURCE = FieldFactory.init(builder, "source", "SOURCE").asString(80);
    public static final BooleanField IS_AGGREGABLE = FieldFactory.init(builder, "isAggregable", "IS_AGGREGABLE").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    /**
     * Referencing TAggregatModeType.INSTANCE here initializes that class first, so its modes are
     * seeded before this link is built.
     */
    public static final LinkField AGGREGAT_MODE = FieldFactory.init(builder, "aggregatMode", "AGGREGAT_MODE").setNullAllowed(true).asSoftLink(TAggregatModeType.INSTANCE);
    public static final LinkField TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(false).asSoftLink(TIndicatorFlagType.INSTANCE);


    /**
     * Id of the default object seeded in the static block; isFreeIndicatorFilter also compares
     * TYPE against this value.
     */
    public static final Integer DEFAULT_TYPE_ID = -1;

    public static final int AT_DATE_LAG = 0;
    public static final Integer LAG_NULL = null;

    /**
     * TIndicatorTypeLgType reads its object type from this instance.
     */
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        FieldUtils.registerAsSubLink(AGGREGAT_MODE);
        FieldUtils.registerAsSubLink(TYPE);
        // Seeds the default object with id -1 and "-" for each of the three remaining arguments.
        builder.addInitialMo(DEFAULT_TYPE_ID, "-", "-", "-");
    }

    /**
     * True exactly when getIndicatorObjectType falls back, that is when TYPE is null or is none of
     * QUOTE, KEY_RATE, INSTRUMENT and RATING.
     */
    public static boolean isFreeIndicator(ManagedObject indicatorTypeMo) {
        return InstrFreeIndicatorsType.INSTANCE.equals(getIndicatorObjectType(indicatorTypeMo));
    }

    @NotNull
    public static MoFilter isFreeIndicatorFilter() {
        // Matches objects whose stored TYPE equals DEFAULT_TYPE_ID (-1), which is a different test
        // from the fallback rule used by isFreeIndicator.
        return new MoFieldFilter(TYPE, DEFAULT_TYPE_ID);
    }

    public static MoFilter isNotRatingIndicatorFilter() {
        // RATING is the type that getIndicatorObjectType maps to TTypogenTypeType.
        return new MoFieldExcludedFilter(TYPE, TIndicatorFlagType.RATING);
    }

    /** Necessary for FREE INDICATORS, null will be returned if you use a free indicator
     * @param indicatorTypeMo indicator type
     * @param descriptionHandler description handler
     */
    @Nullable
    public static String getFieldName(ManagedObject indicatorTypeMo, MoDescriptionHandler descriptionHandler) {
        DoubleField field = getIndicatorField(indicatorTypeMo);
        if (InstrFreeIndicatorsType.VALUE.equals(field)) {
            return null;
        }
        // For other types the name comes from the handler for the field found by column name.
        return descriptionHandler.getName(field);
    }

    public static DoubleField getIndicatorField(ManagedObject indicatorTypeMo) {
        ObjectType objectType = getIndicatorObjectType(indicatorTypeMo);
        String columnName = getFieldColumnName(indicatorTypeMo);
        DoubleField field;
        // Free indicators keep their number in the single VALUE field, so SOURCE is not consulted;
        // for other types the result is null when no non-key DoubleField has the column named in
        // SOURCE.
        if (InstrFreeIndicatorsType.INSTANCE.equals(objectType)) {
            field = InstrFreeIndicatorsType.VALUE;
        } else {
            field = getField(columnName, objectType);
        }
        return field;
    }

    public static ObjectType getIndicatorObjectType(ManagedObject indicatorTypeMo) {
        Integer type = indicatorTypeMo.get(TYPE);
        // A missing flag counts as a free indicator.
        if (type == null) {
            return InstrFreeIndicatorsType.INSTANCE;
        }
        switch (type) {
            case TIndicatorFlagType.QUOTE: return QuoteType.INSTANCE;
            case TIndicatorFlagType.KEY_RATE: return KeyRatesType.INSTANCE;
            case TIndicatorFlagType.INSTRUMENT: return InstrumentIndicatorsType.INSTANCE;
            case TIndicatorFlagType.RATING: return TTypogenTypeType.INSTANCE;
            default:
                // Fall back on free indicator when the type has no mapping.
                return InstrFreeIndicatorsType.INSTANCE;
        }
    }

    public static String getFieldColumnName(ManagedObject indicatorTypeMo) {
        return getFieldColumnName(indicatorTypeMo.get(SOURCE));
    }

    @NotNull
    public static String getFieldColumnName(String source) {
        // Keeps everything after the first dot: "T.COL" gives "COL", "A.B.C" gives "B.C", and a
        // source with no dot gives "".
        if (!StringUtils.isEmptyString(source) && source.contains(".")) {
            return source.substring(source.indexOf(".") + 1);
        } else {
            return "";
        }
    }

    @NotNull
    public static String getIndicatorSource(DoubleField field) {
        // Builds the SOURCE form that getFieldColumnName parses, so "T.COL" round-trips back to
        // "COL".
        return field.getObjectType().getTableName() + "." + field.getColumnName();
    }

    @Nullable
    public static DoubleField getField(String columnName, ObjectType objectType) {
        // An empty column name, as returned for a source without a dot, yields null without
        // scanning.
        if (objectType == null || StringUtils.isEmptyString(columnName)) {
            return null;
        }
        List<Field> withoutKeyFields = objectType.getFieldsWithoutKeyFields();
        for (Field field : withoutKeyFields) {
            // Only non-key fields are scanned and a matching column that is not a DoubleField is
            // skipped, so the first DoubleField with exactly that column name wins.
            if (field.getColumnName().equals(columnName) && (field instanceof DoubleField)) {
                return (DoubleField) field;
            }
        }
        return null;
    }

    public static void visit(ManagedObject tIndicatorTypeMo, IndicatorTypeVisitor visitor) {
        // TYPE must be non-null here, since unboxing a null Integer for the switch throws
        // NullPointerException, unlike getIndicatorObjectType, which treats null as free.
        Integer type = tIndicatorTypeMo.get(TYPE);
        switch (type) {
            case TIndicatorFlagType.FREE:
                visitor.visitFreeIndicator();
                break;
            case TIndicatorFlagType.QUOTE:
                visitor.visitQuote();
                break;
            case TIndicatorFlagType.KEY_RATE:
                visitor.visitKeyRate();
                break;
            case TIndicatorFlagType.INSTRUMENT:
                visitor.visitInstrumentIndicator();
                break;
            default:
                // Types without a dedicated visit method end up here.
                visitor.visitUnknown();
                break;
        }
    }

    /**
     * Each visit call runs exactly one of these callbacks.
     */
    public interface IndicatorTypeVisitor {

        void visitKeyRate();

        void visitQuote();

        void visitInstrumentIndicator();

        void visitFreeIndicator();

        void visitUnknown();
    }
}
