/*
 * Defines the metamodel type "AdditionalAttrPerfEffects", which is marked as not stored in the
 * database. It holds three percent-formatted currency effect values and an aggregation flag.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;

public class AdditionalAttrPerfEffectsType {

    /**
     * Must stay above INSTANCE and the field constants: static initializers run in text order, so
     * each FieldFactory.init call needs this builder already set.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AdditionalAttrPerfEffects").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final DoubleField CURRENCY_SMOOTH_FACTOR = FieldFactory.init(builder, "currencySmoothFactor", "CURRENCY_SMOOTH_FACTOR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CURRENCY_SMOOTH_FACTOR_REL = FieldFactory.init(builder, "currencySmoothFactorRel", "CURRENCY_SMOOTH_FACTOR_REL").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PURE_CURRENCY_EFFECT_REL = FieldFactory.init(builder, "pureCurrencyEffectRel", "PURE_CURRENCY_EFFECT_REL").asDouble(DoubleFormat.PERCENT);
    public static final BooleanField IS_AGGREGATED = FieldFactory.init(builder, "isAggregated", "IS_AGGREGATED").asBoolean();
}
