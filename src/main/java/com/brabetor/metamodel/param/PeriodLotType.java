/*
 * Defines the PeriodLot object type, stored in table PERIOD_LOT. It has a unique 80-character
 * name, a non-null integer id and a link to TechEntityType. The static block keys the type on ID
 * and indexes that key. It then makes NAME the display name, code and functional key, which
 * PeriodLotCompoType's PERIOD_LOT_ID link refers to by INSTANCE.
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

public class PeriodLotType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PeriodLot").setTableName("PERIOD_LOT");

    /**
     * INSTANCE is read from the builder before any field is declared. The fields and key below are
     * added later through the same builder during class initialisation.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField NAME = FieldFactory.init(builder, "name", "PERIOD_LOT_NAME").setAsUnique().asString(80);

    public static final IntegerField ID = FieldFactory.init(builder, "id", "PERIOD_LOT_ID")
            .setNullAllowed(false).asInteger();

    /**
     * TECH_ENTITY_ID is given no nullability setting, unlike ID, which is explicitly non-null.
     */
    public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID")
            .asLink(TechEntityType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, NAME);

		// Registers NAME, not ID, as the functional key.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }

}
