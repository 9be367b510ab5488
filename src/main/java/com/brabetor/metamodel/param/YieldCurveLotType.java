/*
 * Defines the YieldCurveLot object type, stored in table YIELD_CURVE_LOT. It follows the same
 * pattern as the other lot types: a unique 80-character name, a non-null integer id and a
 * tech-entity link. The static block keys on ID, indexes the key, and registers NAME as display
 * name, code and functional key. YieldCurveLotCompoType links to this type through INSTANCE.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;

public class YieldCurveLotType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveLot").setTableName("YIELD_CURVE_LOT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * NAME is limited to 80 characters and marked unique. That uniqueness is what the functional
     * key registered below relies on.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "YIELD_CURVE_LOT_NAME").setAsUnique().asString(80);

    public static final IntegerField ID = FieldFactory.init(builder, "id", "YIELD_CURVE_LOT_ID")
            .setNullAllowed(false).asInteger();

    public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID")
            .asLink(TechEntityType.INSTANCE);

    static {
        // ID is the only key part, so the primary-key index built next covers ID alone.
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, NAME);

        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }

}
