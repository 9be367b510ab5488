/*
 * Describes a screen object type whose only field is an optional link to an instrument check rule.
 * frameMo builds an instance of that type carrying a rule id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;

@Screen
public class InstrumentCheckRuleFrameType {

    /**
     * Static fields initialize from top to bottom, so builder has to stay above INSTANCE and
     * RULE_ID, which both read it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckRuleFrame")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField RULE_ID = FieldFactory.init(builder, "ruleId", "RULE_ID").setNullAllowed(true)
            .asLink(InstrumentCheckRuleType.INSTANCE);

    /**
     * A null ruleId fits the field's setNullAllowed(true) setting, and RULE_ID is the only value
     * set on the new managed object.
     */
    public static ManagedObject frameMo(Integer ruleId) {
        return ManagedObjectBuilder.init(INSTANCE).set(RULE_ID, ruleId).getMo();
    }
}
