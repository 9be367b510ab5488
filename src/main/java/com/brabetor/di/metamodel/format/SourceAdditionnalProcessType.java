/*
 * Describes a process attached to a format and linked to a treatment definition, with a required
 * flag for stopping on error. The format and process name pair form the key. The class also names
 * five process stages as string constants and gives the type a locale-dependent display text.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.resources.ModelDescResource;

public class SourceAdditionnalProcessType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SourceAdditionnalProcess").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME").setNullAllowed(false).asString();
    public static final StringField PROCESS_NAME = FieldFactory.init(builder, "name", "PROCESS_NAME").setNullAllowed(false).asString();
    public static final StringField PROCESS_CODE = FieldFactory.init(builder, "processCode", "PROCESS_CODE").setNullAllowed(false).asString();
    /**
     * Link field that references a TreatmentDefinitionType object rather than holding its
     * identifier as plain text.
     */
    public static final LinkField PROCESS_ID = FieldFactory.init(builder, "processId", "PROCESS_ID").setNullAllowed(false).asLink(TreatmentDefinitionType.INSTANCE);
    /**
     * Required, with FALSE given as its default value.
     */
    public static final BooleanField STOP_ON_ERROR = FieldFactory.init(builder, "stopOnError", "STOP_ON_ERROR").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    public static final StringField BUILTIN = FieldFactory.init(builder, "builtin", "BUILTIN").setNullAllowed(false).asString();

    public static final String PRE_EXTRACT_PROCESS_NAME = "preExtractProcess";
    public static final String PRE_TRANSCO_PROCESS_NAME = "preTranscoProcess";
    public static final String PRE_LOAD_PROCESS_NAME = "preLoadProcess";
    public static final String END_PROCESS_NAME = "endProcess";
    public static final String AFTER_COMMIT_PROCESS_NAME = "afterCommitProcess";

    static  {
        builder.addKey(FORMAT_NAME);
        builder.addKey(PROCESS_NAME);

        // Names the type by PROCESS_NAME; the stringifier registered below also builds its text
        // from this field.
        TypeStringifiers.setNamingField(builder, PROCESS_NAME);


        // Text is the type's label translated for moSet's current locale, a space, then the
        // process name; a label L gives "L preLoadProcess". Both mo and moSet are dereferenced, so
        // neither may be null here.
        TypeStringifiers.registerStringifier(SourceAdditionnalProcessType.INSTANCE, (mo, moSet) -> {
            ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
            return resource.translate(SourceAdditionnalProcessType.INSTANCE) + " " + mo.get(PROCESS_NAME);
        });

    }

}
