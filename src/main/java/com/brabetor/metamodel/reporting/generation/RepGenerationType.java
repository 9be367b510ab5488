/*
 * Declares the REP_GENERATION table, the central record of a report generation. It holds the name,
 * description, validation settings, template, input parsing type, naming convention, book category
 * and generation kind, plus creation and modification audit fields. Each public field constant is
 * registered on the shared builder, in declaration order, as the class initializes. The static
 * block then adds the key, index, display fields and functional key once every field exists. The
 * TYPE default reads a row built by TGenerationTypeType.
 */
package com.brabetor.metamodel.reporting.generation;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.TechUserType;

/**
 * Metamodel of a report generation.
 */
public class RepGenerationType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepGeneration").setTableName("REP_GENERATION");

    public static final ObjectType INSTANCE = builder.getObjectType();


    /**
     * Surrogate integer key; it is the only field added as primary key in the static block.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "GENERATION_ID")
            .setNullAllowed(false)
            .asInteger();

    /**
     * Capped at 255 characters, unlike DESCRIPTION and NAMING_CONVENTION, which are declared as
     * text.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "GENERATION_NAME")
            .setNullAllowed(false)
            .asString(255);

    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "GENERATION_DESCRIPTION")
            .asText();

    /** the report consultation before sealing is mandatory */
    public static final BooleanField HAS_TO_BE_VALIDATED = FieldFactory.init(builder, "hasToBeValidated", "HAS_TO_BE_VALIDATED")
           .setNullAllowed(false)
           .asBoolean();

    /**
     * Template to use to generate the report, may be null
     * */
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID")
            .setNullAllowed(true)
             .asLink(RepTemplateType.INSTANCE);
    
    /**
     * Type used to parse the input data
     */
    public static final LinkField DATA_INPUT_TYPE_ID = FieldFactory.init(builder, "dataInputTypeId", "DATA_INPUT_TYPE_ID")
           .asLink(TDataInputTypeType.INSTANCE);

    // recommended fields
    public static final DateField REC_CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE")
            .setNullAllowed(true)
            .asCreationDate();

    public static final DateField REC_MODIF_DATE = FieldFactory.init(builder, "modificationDate", "REC_MODIF_DATE")
            .setNullAllowed(true)
            .asModificationDate();

    /**
     * Both audit user links may be null, so a record created or changed without a known user still
     * passes the null checks.
     */
    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUser","CREATION_USER_ID")
            .setNullAllowed(true)
            .asLink(TechUserType.INSTANCE);

    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUser","MODIF_USER_ID")
            .setNullAllowed(true)
            .asLink(TechUserType.INSTANCE);
    
    // XXX : may be set as deleted instead Or LOGICAL DELETION
    public static final BooleanField IS_ALIVE = FieldFactory.init(builder, "isAlive", "IS_ALIVE")
            .setNullAllowed(false)
            .asBoolean();

    /**
     * The naming convention of the generation.
     * 
     */
    public static final StringField NAMING_CONVENTION = FieldFactory.init(builder, "namingConvention", "NAMING_CONVENTION")
            .setNullAllowed(false)
            .asText();
    
    /**
     * The validation emails
     */
    public static final StringField VALIDATION_EMAILS = FieldFactory.init(builder, "validationEmails", "VALIDATION_EMAILS")
            .setNullAllowed(true)
            .asText();

    /**
     * the book category of the generation
     */
    public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "category", "BOOK_CATEGORY_ID")
            .setNullAllowed(true)
            .asLink(TBookCategoryType.INSTANCE);

    /**
     * Defaults to the id of the STANDARD row, so a generation saved without a type gets 2. Reading
     * TGenerationTypeType.MO_STANDARD_TYPE triggers that class's initialization, whose static
     * block creates the row before its id is read here.
     */
    public static final LinkField TYPE = FieldFactory.init(builder, "type", "GENERATION_TYPE")
            .setNullAllowed(false)
            .setDefaultValue(TGenerationTypeType.MO_STANDARD_TYPE.get(TGenerationTypeType.ID))
            .asLink(TGenerationTypeType.INSTANCE);

    /**
     * Non-null with a false default, so rows that never set this flag stay valid;
     * CREATED_FROM_PORTAL below follows the same pattern.
     */
    public static final BooleanField IS_VERSIONNING_FILE = FieldFactory.init(builder, "isVersionningFile", "IS_VERSIONNING_FILE")
            .setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE)
            .asBoolean();

    public static final BooleanField CREATED_FROM_PORTAL = FieldFactory.init(builder, "createdFromPortal", "CREATED_FROM_PORTAL")
            .setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE)
            .asBoolean();

    static {
        // Runs after all the field initializers above, since Java executes static initializers in
        // textual order, so every field is already on the builder when keys and indexes are
        // declared.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // A plain, non-unique index to speed lookups by name.
        builder.createIndex("IDX_GENERATION_NAME").add(NAME);

        // Specify name for display
        TypeStringifiers.setNamingField(builder, NAME);
        // NAME serves as both the display name and the code, so renaming a generation changes
        // both.
        TypeStringifiers.setCodeField(builder, NAME);

        // define a functional key for this mo to check duplicates at insertion
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }
}
