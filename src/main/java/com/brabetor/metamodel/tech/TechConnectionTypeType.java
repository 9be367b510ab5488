/*
 * Describes connection types as a system typology kept only in memory, not in a table. Four rows,
 * with ids 0 to 3 and short string labels, are created against the builder when the class loads.
 * EXT_CODE serves as both the naming field and the code field. findConnectionTypeCode maps an id
 * back to its code by searching the type's initial objects.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TechConnectionTypeType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TConnectionType").setNotInDatabase().setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

    public static final int CLIENT = 0;
    public static final int BATCHER = 1;
    public static final int WS = 2;
    public static final int WEB_PORTAL = 3;
    public static final int VRS = 3;

    static {
        builder.addKey(ID);

        // Naming goes through the internal-typology stringifier, while the code field is
        // registered separately, both on EXT_CODE.
        TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
        TypeStringifiers.setCodeField(builder, EXT_CODE);

        new MoTInternalTypology(builder, CLIENT, "client");
        new MoTInternalTypology(builder, BATCHER, "batcher");
        new MoTInternalTypology(builder, WS, "ws");
        new MoTInternalTypology(builder, WEB_PORTAL, "webPortal");
    }

    /**
     * Returns the EXT_CODE of the first initial object whose ID equals the argument. An id with no
     * seeded row, such as 5, throws InvalidCodeException instead of returning null.
     */
    public static String findConnectionTypeCode(int connectionTypeId) {
        ManagedObject connectionTypeMo = TechConnectionTypeType.INSTANCE.getInitialMos().filter(TechConnectionTypeType.ID, connectionTypeId).getFirstOrNull();
        if (connectionTypeMo != null) {
            return connectionTypeMo.<String>get(TechConnectionTypeType.EXT_CODE);
        }
        throw new InvalidCodeException("Not found");
    }
}
