package com.brabetor.interfaces.dataextract.model.universes;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.dataextract.model.DataType;

/**
 * This {@link ObjectType} represents the information of a field of a universe in the data extract view.
 */
public class DEFieldType {

    /**
     * Built with setNotInDatabase, so this type describes in-memory objects only.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEField").setNotInDatabase();

    /**
     * The object type is taken from the builder before the fields are added; the fields and key
     * below register on that same builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // Field:	Field id
    // +	+	Field name:	FIELD_ID
    public static final IntegerField ID = FieldFactory.init(builder, "id", "FIELD_ID").setNullAllowed(false).asInteger();

    // Field:	Field unique name
    // +	+	Field name:	UNIQUE_NAME
    public static final StringField UNIQUE_NAME = FieldFactory.init(builder, "uniqueName", "UNIQUE_NAME").setNullAllowed(false).asString(512);

    // Field:	Field name (en)
    // +		+	Field name:	EN
    public static final StringField EN = FieldFactory.init(builder, "en", "EN").asString(255);

    // Field:	Field name (fr)
    // +		+	Field name:	FR
    public static final StringField FR = FieldFactory.init(builder, "fr", "FR").asString(255);

    // Field:	Universe id
    // +		+	Field name:	UNIVERSE_ID --> links to DEUniverseType.ID
    public static final LinkField UNIVERSE_ID = FieldFactory.init(builder, "universeId", "UNIVERSE_ID").setNullAllowed(false).asLink(DEUniverseType.INSTANCE);

    // Field:	Section id
    // +		+	Field name:	SECTION_ID --> links to DESectionType.ID
    public static final LinkField SECTION_ID = FieldFactory.init(builder, "sectionId", "SECTION_ID").setNullAllowed(true).asLink(DESectionType.INSTANCE);

    // Field:	Attached to section id
    // +		+	Field name:	ATTACHED_TO_SECTION_ID --> links to DESectionType.ID
    public static final LinkField ATTACHED_TO_SECTION_ID = FieldFactory.init(builder, "attachedToSectionId", "ATTACHED_TO_SECTION_ID").setNullAllowed(true).asLink(DESectionType.INSTANCE);

    // Field:	Is visible
    // +		+	Field name:	IS_VISIBLE
    public static final BooleanField IS_VISIBLE = FieldFactory.init(builder, "isVisible", "IS_VISIBLE").setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

    // Field:	Field Type id
    // +		+	Field name:	TYPE_ID
    public static final BlobField<DataType> TYPE_ID = FieldFactory.init(builder, "typeId", "TYPE_ID").setNullAllowed(false).asBlob(DataType.class);

    // Field:	Flavor
    // +		+	Field name:	FLAVOR
    public static final BlobField<FieldFlavor> FLAVOR = FieldFactory.init(builder, "flavor", "FLAVOR").setNullAllowed(false).asBlob(FieldFlavor.class);

    // Field:	Typology type technical name
    // +		+	Field name: TYPO_TYPE_NAME
    public static final StringField TYPO_TYPE_NAME = FieldFactory.init(builder, "typoTypeName", "TYPO_TYPE_NAME").setNullAllowed(true).asString();

    // Field:	Typology type id
    // +		+	Field name: TYPOGEN_TYPE_ID
    public static final IntegerField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(true).asInteger();

    // Field:	Indicator type id
    // +		+	Field name: INDICATOR_TYPE_ID
    public static final IntegerField INDICATOR_TYPE_ID = FieldFactory.init(builder, "indicatorTypeId", "INDICATOR_TYPE_ID").setNullAllowed(true).asInteger();

    // Field:	Typology Field technical name
    // +		+	Field name: TYPO_FIELD_NAME
    public static final StringField TYPO_FIELD_NAME = FieldFactory.init(builder, "typoFieldName", "TYPO_FIELD_NAME").setNullAllowed(true).asString();

    // Field:	Source description
    // +		+	Field name:	SOURCE_DESCRIPTION
    public static final StringField SOURCE_DESCRIPTION = FieldFactory.init(builder, "sourceDescription", "SOURCE_DESCRIPTION").asString(255);

    // Field:	Parent id
    // +		+	Field name:	PARENT_ID --> links to DEFieldType.ID
    public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(DEFieldType.INSTANCE);

    // Field: is mandatory
    public static final BooleanField IS_MANDATORY = FieldFactory.init(builder, "isMandatory", "IS_MANDATORY").setNullAllowed(true).asBoolean();

    //registers an MoStringifier for objects of DEFieldType.INSTANCE based on EN and FR
    static {
        // The key is added only after ID is created. Fields declared after this block would not
        // exist yet when it runs, so new fields must stay above it.
        builder.addKey(ID);
        // Objects of this type display their EN or FR name according to the set's locale, not
        // their unique name.
        TypeStringifiers.registerStringifier(INSTANCE, new DENameMoStringifier(EN, FR));
    }

}
