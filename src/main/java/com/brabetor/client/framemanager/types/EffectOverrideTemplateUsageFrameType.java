/*
 * Defines the "EffectOverrideTemplateUsageFrame" object type, which has one nullable link to
 * EffectOverrideTemplateType, and a factory that fills that link from a template id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;

@Screen
public class EffectOverrideTemplateUsageFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverrideTemplateUsageFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Stored as an Integer id tied to EffectOverrideTemplateType.INSTANCE.
     */
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true).asLink(EffectOverrideTemplateType.INSTANCE);

    /**
     * Each call builds a new frame; frameMo(9) sets TEMPLATE_ID to 9.
     */
    public static ManagedObject frameMo(Integer templateId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(TEMPLATE_ID, templateId)
                .getMo();
    }
}
