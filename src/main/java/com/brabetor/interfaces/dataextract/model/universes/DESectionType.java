package com.brabetor.interfaces.dataextract.model.universes;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * This {@link ObjectType} represents the information of a section of a universe in the data extract view.
 */
public class DESectionType {

    /**
     * Built with setNotInDatabase, so sections exist only in memory.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DESection").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    // Field:	Section id
    // +		+	Field name:	SECTION_ID
    public static final IntegerField ID = FieldFactory.init(builder, "id", "SECTION_ID").setNullAllowed(false).asInteger();

    // Field:	Section unique name
    // +		+	Field name:	UNIQUE_NAME
    public static final StringField UNIQUE_NAME = FieldFactory.init(builder, "uniqueName", "UNIQUE_NAME").setNullAllowed(false).asString(512);

    // Field:	Section name (en)
    // +		+	Field name:	EN
    public static final StringField EN = FieldFactory.init(builder, "en", "EN").asString(255);

    // Field:	Section name (fr)
    // +		+	Field name:	FR
    public static final StringField FR = FieldFactory.init(builder, "fr", "FR").asString(255);

    // Field:	Universe id
    // +		+	Field name:	UNIVERSE_ID --> links to DEUniverseType.ID
    public static final LinkField UNIVERSE_ID = FieldFactory.init(builder, "universeId", "UNIVERSE_ID").setNullAllowed(false).asLink(DEUniverseType.INSTANCE);

    // Field:	Parent id
    // +		+	Field name:	PARENT_ID --> links to DESectionType.ID
    public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(DESectionType.INSTANCE);

    // Field:	Is mandatory
    // +		+	Field name:	IS_MANDATORY
    public static final BooleanField IS_MANDATORY = FieldFactory.init(builder, "isMandatory", "IS_MANDATORY").setNullAllowed(true).asBoolean();

    // Field:	Is parent mandatory
    // +		+	Field name:	IS_PARENT_MANDATORY
    public static final BooleanField IS_PARENT_MANDATORY = FieldFactory.init(builder, "isParentMandatory", "IS_PARENT_MANDATORY").setNullAllowed(true).asBoolean();

    // Field:	Is visible
    // +		+	Field name:	IS_VISIBLE
    public static final BooleanField IS_VISIBLE = FieldFactory.init(builder, "isVisible", "IS_VISIBLE").setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

    //registers an MoStringifier for objects of DESectionType.INSTANCE based on EN and FR
    static {
        // The key is added after ID exists. Fields must stay declared above this block, because
        // static initialisers run in textual order.
        builder.addKey(ID);
        // Sections share the locale-based EN or FR naming used by fields and universes.
        TypeStringifiers.registerStringifier(INSTANCE, new DENameMoStringifier(EN, FR));
    }

}
