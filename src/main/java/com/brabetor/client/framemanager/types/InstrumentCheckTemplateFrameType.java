/*
 * Defines a screen object type with one nullable link to an instrument check template. frameMo
 * packs a template id into a new managed object of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;

@Screen
public class InstrumentCheckTemplateFrameType {

    /**
     * builder must stay declared above INSTANCE and TEMPLATE_ID, because static initializers run
     * in textual order and both of them read it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckTemplateFrame")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true)
            .asLink(InstrumentCheckTemplateType.INSTANCE);

    /**
     * The result is typed by INSTANCE and only TEMPLATE_ID is set; a null id fits the field's
     * nullable setting.
     */
    public static ManagedObject frameMo(Integer templateId) {
        return ManagedObjectBuilder.init(INSTANCE).set(TEMPLATE_ID, templateId).getMo();
    }
}
