/*
 * Describes a risk matrix tree node as a metamodel type: one static builder collects typed field
 * definitions, each registered through FieldFactory.init with a field name and a column-style
 * name. A static block then picks the key and the display field. Nodes form a tree because each
 * node can link to a parent of the same type. The node can carry two instrument links, new and
 * previous percent values, currency, period and step, and modification audit data.
 */
package com.brabetor.client.risk.exante.matrix.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.risk.AtrskMatrixDescriptionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;

// Metamodel of a risk matrix tree node; not stored in the database.
public class AtrskMatrixTreeInstanceType {

    /**
     * Every field below registers on this one builder, so it must be initialised before any of
     * them, and Java runs static initialisers in textual order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AtrskMatrixTreeInstance").setNotInDatabase();

    /**
     * Taken from the builder before any field is added, which lets PARENT_ID below link back to
     * this same type.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Not nullable, and made the type's key in the static block.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false)
            .asInteger();
    /**
     * Self-link to INSTANCE; a null parent marks a root node of the tree.
     */
    public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID")
            .setNullAllowed(true).asLink(INSTANCE);
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(true)
            .asString();
    public static final BooleanField IS_SIMULATION = FieldFactory.init(builder, "isSimulation", "IS_SIMULATION")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * The constant is IS_AGGREGATED, but lookups by name must use "isCombined" and "IS_COMBINED".
     */
    public static final BooleanField IS_AGGREGATED = FieldFactory.init(builder, "isCombined", "IS_COMBINED")
            .setNullAllowed(true).asBoolean();
    public static final IntegerField MODIF_NUMBER = FieldFactory.init(builder, "modifNumber", "MODIF_NUMBER")
            .setNullAllowed(true).asInteger();
    public static final LinkField FIRST_INSTRUMENT = FieldFactory.init(builder, "firstInstrument", "FIRST_INSTRUMENT")
            .setNullAllowed(true).asLink(ATTRInstrRefType.INSTANCE);
    public static final LinkField SECOND_INSTRUMENT = FieldFactory.init(builder, "secondInstrument", "SECOND_INSTRUMENT")
            .setNullAllowed(true).asLink(ATTRInstrRefType.INSTANCE);
    /**
     * Nullable yet defaulting to 0.0, so a freshly built node starts at zero rather than null; the
     * same holds for PREVIOUS_VALUE.
     */
    public static final DoubleField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE")
            .setNullAllowed(true).setDefaultValue(0.0).asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PREVIOUS_VALUE = FieldFactory.init(builder, "previousValue", "PREVIOUS_VALUE")
            .setNullAllowed(true).setDefaultValue(0.0).asDouble(DoubleFormat.PERCENT);
    public static final LinkField MATRIX = FieldFactory.init(builder, "matrix", "MATRIX")
            .setNullAllowed(true).asLink(AtrskMatrixDescriptionType.INSTANCE);
    /**
     * Currency, period and step are the only non-nullable links; period and step both point at the
     * frequency typology.
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(false)
            .asLink(TCurrencyType.INSTANCE);
    public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID")
            .setNullAllowed(false).asLink(TFrequencyType.INSTANCE);
    public static final LinkField STEP_ID = FieldFactory.init(builder, "stepId", "STEP_ID")
            .setNullAllowed(false).asLink(TFrequencyType.INSTANCE);
    public static final DateField MATRIX_DATE = FieldFactory.init(builder, "matrixDate", "MATRIX_DATE")
            .setNullAllowed(true).asDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE")
            .setNullAllowed(true).asDate();
    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID")
            .setNullAllowed(true).asLink(TechUserType.INSTANCE);

    static {
        // Placed after all field declarations because static initialisers run top to bottom; moved
        // above them, ID and NAME would still be null here.
        builder.addKey(ID);

        // NAME is the field used when an instance is turned into text.
        TypeStringifiers.setNamingField(builder, NAME);
    }



}
