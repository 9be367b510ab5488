/*
 * Defines a @Screen object type, built with setNotInDatabase, for an FIA data-control frame; it
 * links an optional data-control template and an optional generic rule, and frameMo sets both ids
 * in one managed object.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;

@Screen
public class FIADataControlFrameType {
    /**
     * Declared first so that INSTANCE and the link fields, initialized in textual order, find it
     * non-null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FIADataControlFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true).asLink(
            DataControlTemplateType.INSTANCE);

    public static final LinkField GENERIC_RULE_ID = FieldFactory.init(builder, "genericRuleId", "GENERIC_RULE_ID").setNullAllowed(true).asLink(
            DataControlGenericRuleType.INSTANCE);

    /**
     * Either id may be null; for example, frameMo(5, null) yields an object with a template link
     * and no generic rule.
     */
    public static ManagedObject frameMo(Integer templateId, Integer genericRuleId) {
        return ManagedObjectBuilder.init(INSTANCE).set(TEMPLATE_ID, templateId).set(GENERIC_RULE_ID, genericRuleId).getMo();
    }
}
