/*
 * Defines the in-memory indicators table type, marked not in database, as a view over
 * InstrumentIndicatorsType. The static block creates an integer ID key, a valuation-mode link and
 * sixteen numeric indicators, each from a property name and a column name. It then declares the
 * underlying type and maps each non-key field to the indicator field of the same name. Building
 * the default column layout waits for the postInit callback, which calls
 * InstrumentIndicatorsTableInstances.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.typology.TValuationModeType;

public class InstrumentIndicatorsTableType {

    /**
     * Must precede INSTANCE, which is read from this builder when static fields initialize in text
     * order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentIndicatorsTable")
            .setNotInDatabase();
    
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Row key only; unlike every other field, it has no underlying column registered.
     */
    public static final IntegerField ID;

    public static final LinkField VALUATION_MODE;

    public static final DoubleField YIELD_TO_MATURITY;

    public static final DoubleField CONVEXITY;

    public static final DoubleField DELTA;

    public static final DoubleField MATURITY;

    public static final DoubleField MODIF_DURATION;

    public static final DoubleField MC_DURATION;

    public static final DoubleField SPREAD;

    public static final DoubleField SPREAD_ROLL;

    public static final DoubleField SPREAD_MODIF_DURATION;

    public static final DoubleField BASIS_POINT_VALUE;

    public static final DoubleField THETA;

    public static final DoubleField RHO;

    public static final DoubleField GAMMA;

    public static final DoubleField PER;

    public static final DoubleField EPSILON;

    public static final DoubleField VEGA;

    static {
        ID = FieldFactory.init(builder, "id", "ID").asInteger();

        // The default is set on the factory before asLink fixes the field's kind, giving the link
        // TValuationModeType.DEFAULT_MODE as its default value.
        VALUATION_MODE = FieldFactory.init(builder, "valuationMode", "VALUATION_MODE_ID")
                .setDefaultValue(TValuationModeType.DEFAULT_MODE).asLink(TValuationModeType.INSTANCE);

        // Indicator column names carry the ININD_ prefix, unlike ID and VALUATION_MODE_ID. Yield
        // to maturity is the only indicator formatted as a percent.
        YIELD_TO_MATURITY = FieldFactory.init(builder, "yieldToMaturity", "ININD_YIELD_TO_MATURITY")
                .asDouble(DoubleFormat.PERCENT);

        CONVEXITY = FieldFactory.init(builder, "convexity", "ININD_CONVEXITY").asDouble();

        DELTA = FieldFactory.init(builder, "delta", "ININD_DELTA").asDouble();

        MATURITY = FieldFactory.init(builder, "maturity", "ININD_MATURITY").asDouble();

        MODIF_DURATION = FieldFactory.init(builder, "modifDuration", "ININD_MODIF_DURATION").asDouble();

        MC_DURATION = FieldFactory.init(builder, "mcDuration", "ININD_MC_DURATION").asDouble();

        SPREAD = FieldFactory.init(builder, "spread", "ININD_SPREAD").asDouble();

        SPREAD_ROLL = FieldFactory.init(builder, "spreadRoll", "ININD_SPREAD_ROLL").asDouble();

        SPREAD_MODIF_DURATION = FieldFactory.init(builder, "spreadModifDuration", "ININD_SPREAD_MODIF_DURATION")
                .asDouble();

        BASIS_POINT_VALUE = FieldFactory.init(builder, "basisPointValue", "ININD_BASIS_POINT_VALUE").asDouble();

        THETA = FieldFactory.init(builder, "theta", "ININD_THETA").asDouble();

        RHO = FieldFactory.init(builder, "rho", "ININD_RHO").asDouble();

        GAMMA = FieldFactory.init(builder, "gamma", "ININD_GAMMA").asDouble();

        PER = FieldFactory.init(builder, "per", "ININD_PER").asDouble();

        // EPSILON is mapped to an underlying column below but is not part of the default layout
        // built in InstrumentIndicatorsTableInstances.
        EPSILON = FieldFactory.init(builder, "epsilon", "ININD_EPSILON").asDouble();

        VEGA = FieldFactory.init(builder, "vega", "ININD_VEGA").asDouble();

        builder.addKey(ID);

        // Seventeen mappings follow, one per non-key field, each to the same-named field of
        // InstrumentIndicatorsType.
        TableModels.registerUnderlyingType(INSTANCE, InstrumentIndicatorsType.INSTANCE);
        TableModels.registerColumn(VALUATION_MODE, InstrumentIndicatorsType.VALUATION_MODE);
        TableModels.registerColumn(YIELD_TO_MATURITY, InstrumentIndicatorsType.YIELD_TO_MATURITY);
        TableModels.registerColumn(CONVEXITY, InstrumentIndicatorsType.CONVEXITY);
        TableModels.registerColumn(DELTA, InstrumentIndicatorsType.DELTA);
        TableModels.registerColumn(MATURITY, InstrumentIndicatorsType.MATURITY);
        TableModels.registerColumn(MODIF_DURATION, InstrumentIndicatorsType.MODIF_DURATION);
        TableModels.registerColumn(MC_DURATION, InstrumentIndicatorsType.MC_DURATION);
        TableModels.registerColumn(SPREAD, InstrumentIndicatorsType.SPREAD);
        TableModels.registerColumn(SPREAD_ROLL, InstrumentIndicatorsType.SPREAD_ROLL);
        TableModels.registerColumn(SPREAD_MODIF_DURATION, InstrumentIndicatorsType.SPREAD_MODIF_DURATION);
        TableModels.registerColumn(BASIS_POINT_VALUE, InstrumentIndicatorsType.BASIS_POINT_VALUE);
        TableModels.registerColumn(THETA, InstrumentIndicatorsType.THETA);
        TableModels.registerColumn(RHO, InstrumentIndicatorsType.RHO);
        TableModels.registerColumn(GAMMA, InstrumentIndicatorsType.GAMMA);
        TableModels.registerColumn(PER, InstrumentIndicatorsType.PER);
        TableModels.registerColumn(EPSILON, InstrumentIndicatorsType.EPSILON);
        TableModels.registerColumn(VEGA, InstrumentIndicatorsType.VEGA);

        // Registered after every field is assigned, so whenever complete() runs, the layout code
        // reads fields that are already set.
        builder.postInit(new ObjectType.CompleteInit() {
            
            @Override
            public void complete() {
                InstrumentIndicatorsTableInstances.registerAllInitialInstances();
            }
        });
    }
}
