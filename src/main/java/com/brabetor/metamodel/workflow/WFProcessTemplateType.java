package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TMailDeliveryModeType;

/**
 * Template (one release) of a workflow process: its phases (WFPhaseType) and their tasks hang
 * below it, and the processes (WFProcessType) point to it through TEMPLATE_ID. Only the active
 * release of a template can be edited or launched.
 */
public class WFProcessTemplateType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFProcessTemplate").setTableName("WF_PROCESS_TEMPLATE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Id du modèle de processus. */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /** Code du modèle ; les versions désactivées prennent le code suivi d'un numéro. */
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setNullAllowed(false).asString(50);

    /** Le nom du modèle de processus. */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(50);

    /** La description du modèle de processus. */
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();

    /** Le type de modèle (données de référence, d'indice, de portefeuille, générique...). */
    public static final LinkField TEMPLATE_TYPE_ID = FieldFactory.init(builder, "templateTypeId", "TEMPLATE_TYPE_ID").setNullAllowed(false)
            .asLink(TProcessTemplateTypeType.INSTANCE);

    /** Booléen indiquant si cette version du modèle est la version active. */
    public static final BooleanField IS_ACTIVE = FieldFactory.init(builder, "isActive", "IS_ACTIVE").setNullAllowed(false).setDefaultValue(true).asBoolean();

    /** Mode de livraison des mails des tâches du modèle. */
    public static final LinkField MAIL_DELIVERY_MODE = FieldFactory.init(builder, "mailDeliveryMode", "MAIL_DELIVERY_MODE").setNullAllowed(false)
            .setDefaultValue(TMailDeliveryModeType.IMMEDIATE).asSoftLink(TMailDeliveryModeType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);

        // Deferred so that WFProcessTemplateLgType, which links back here, is fully initialised.
        builder.postInit(() ->
            builder.createLg(WFProcessTemplateLgType.INSTANCE)
                .translateName(WFProcessTemplateLgType.NAME)
        );
    }
}
