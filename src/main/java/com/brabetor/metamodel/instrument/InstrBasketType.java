/*
 * Declares the metamodel of the INSTR_BASKET table: an integer id key, a code, a date and a name.
 * The static block runs after the fields register, then defines the key, builds the index and sets
 * the display name.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class InstrBasketType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrBasket").setTableName("INSTR_BASKET");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Null is disallowed because this column alone forms the key.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "BASKET_ID").setNullAllowed(false).asInteger();

    /**
     * CODE is limited to 40 characters, while NAME below uses asString() without a length.
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "BASKET_CODE").asString(40);

    public static final DateField DATE = FieldFactory.init(builder, "date", "BASKET_DATE").setNullAllowed(false).asDate();

    public static final StringField NAME = FieldFactory.init(builder, "name", "BASKET_NAME").asString();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Makes NAME the field the stringifier uses to name a basket.
        TypeStringifiers.setNamingField(builder, NAME);
    }

}
