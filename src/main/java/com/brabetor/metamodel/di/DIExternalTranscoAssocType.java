/*
 * Defines DI_EXTERNAL_TRANSCO_ASSOC, where each row ties one internal code to an external transco
 * entry under a numeric id key. The external codes matching that internal code are stored as
 * ordered rows of DIExternalTranscoInputType, which link back to this type. The internal code both
 * names a row and serves as its functional key.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIExternalTranscoAssocType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIExternalTranscoAssoc").setTableName("DI_EXTERNAL_TRANSCO_ASSOC");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "EXTERNAL_TRANSCO_ASSOC_ID").setNullAllowed(false).asInteger();

    /**
     * Mandatory and capped at 255 characters. It is registered below as both the display name and
     * the functional key.
     */
    public static final StringField INTERNAL_CODE = FieldFactory.init(builder, "internalCode", "INTERNAL_CODE").setNullAllowed(false)
	    .asString(255);

    public static final LinkField EXTERNAL_TRANSCO_ID = FieldFactory.init(builder, "externalTranscoId", "EXTERNAL_TRANSCO_ID").asLink(
	    DIExternalTranscoType.INSTANCE);

    static {
	// Only ID is the primary key; the functional key on INTERNAL_CODE is registered separately
	// after the index.
	builder.addKey(ID);
	builder.createIndexFromPk();
	TypeStringifiers.setNamingField(builder, INTERNAL_CODE);
	FunctionalKeyUtils.registerFunctionalKey(INSTANCE, INTERNAL_CODE);
    }

}
