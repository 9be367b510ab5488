package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Metamodel description of the WF_PHASE table: the ordered phases of a process template; the
 * tasks (WFTaskType) belong to a phase through PHASE_ID.
 */
public class WFPhaseType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFPhase").setTableName("WF_PHASE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /** Le nom de la phase. */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);

    /** La description de la phase. */
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();

    /** Le modèle de processus auquel appartient la phase. */
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(false).asLink(WFProcessTemplateType.INSTANCE);

    /** La position de la phase dans son modèle. */
    public static final IntegerField PHASE_POSITION = FieldFactory.init(builder, "position", "PHASE_POSITION").setNullAllowed(false).asInteger();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);

        // Deferred so that WFPhaseLgType, which links back here, is fully initialised.
        builder.postInit(() ->
            builder.createLg(WFPhaseLgType.INSTANCE)
                .translateName(WFPhaseLgType.NAME)
        );
    }
}
