/*
 * Defines the screen object type for corporate actions on an instrument. It holds a nullable link
 * to InstrumentType and a link to TCurrencyType, and the factory builds it from the two ids.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TCurrencyType;

@Screen
public class CorporateActionsFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CorporateActionsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
    /**
     * The field is named currencyId, but its column name is INSTR_CUR_ID, so anything that
     * addresses the column by name must use the latter; the field is also declared without
     * setNullAllowed(true).
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "INSTR_CUR_ID").asLink(TCurrencyType.INSTANCE);

    /**
     * Sets the instrument id first and then the currency id; both are passed as boxed Integer
     * values.
     */
    public static ManagedObject frameMo(Integer instrId, Integer currencyId) {
        return ManagedObjectBuilder.init(CorporateActionsFrameType.INSTANCE).set(CorporateActionsFrameType.INSTR_ID, instrId).set(CorporateActionsFrameType.CURRENCY_ID, currencyId).getMo();
    }
}
