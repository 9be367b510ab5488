/*
 * Defines the "CurrencySchemaFrame" object type, which has one nullable link to
 * CurrencySchemaType, and a factory that fills that link from an id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

@Screen
public class CurrencySchemaFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurrencySchemaFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Holds the linked schema as an Integer id rather than as an object; asLink ties the id to
     * CurrencySchemaType.INSTANCE.
     */
    public static final LinkField CURRENCY_SCHEMA_ID = FieldFactory.init(builder, "currencySchemaId", "CURRENCY_SCHEMA_ID").setNullAllowed(true).asLink(CurrencySchemaType.INSTANCE);

    /**
     * For example, frameMo(7) yields a new frame whose CURRENCY_SCHEMA_ID is 7; a null id is
     * passed straight to set.
     */
    public static ManagedObject frameMo(Integer currencySchemaId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(CURRENCY_SCHEMA_ID, currencySchemaId)
                .getMo();
    }
}
