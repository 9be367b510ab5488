/*
 * Declares a criteria object type whose fields are created as static members from one shared
 * builder. It has an integer key, an optional end date and two non-null soft links, to a reference
 * slot and to a return setting. It registers the null stringifier.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;

/**
 * Virtual criteria object type, not stored in the database
 */
public class GipsResultsCriteriaType {

    /**
     * Shared by every field initializer below and by the static block, so it has to be declared
     * first.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsResultsCriteria").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    public static final LinkField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID")
            .setNullAllowed(false).asSoftLink(TConfigReferenceTypeType.INSTANCE);
    public static final LinkField RETURN_SETTING = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING")
            .setNullAllowed(false).asSoftLink(CompositeReturnSettingType.INSTANCE);

    static {
        // The static block runs after the field initializers above, so ID already exists when it
        // is added as the key.
        builder.addKey(ID);
        TypeStringifiers.registerStringifier(GipsResultsCriteriaType.INSTANCE, MoStringifier.NULL);
    }

}
