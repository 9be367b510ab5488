/*
 * Defines DI_EXTERNAL_TRANSCO_INPUT, the ordered external codes of one association. Each row links
 * to a DIExternalTranscoAssocType row and holds one mandatory external code, up to 255 characters,
 * at a mandatory position.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIExternalTranscoInputType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIExternalTranscoInput").setTableName("DI_EXTERNAL_TRANSCO_INPUT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TRANSCO_ASSOC_ID = FieldFactory.init(builder, "transcoAssocId", "TRANSCO_ASSOC_ID").asLink(
	    DIExternalTranscoAssocType.INSTANCE);

    public static final IntegerField ORDER = FieldFactory.init(builder, "order", "FIELD_ORDER").setNullAllowed(false).asInteger();

    public static final StringField EXTERNAL_CODE = FieldFactory.init(builder, "externalCode", "EXTERNAL_CODE").setNullAllowed(false)
	    .asString(255);
    
    static {
	// The key is the association link plus ORDER, so positions are unique within one association.
	// The same external code may still repeat at different positions.
	builder.addKey(TRANSCO_ASSOC_ID);
	builder.addKey(ORDER);
	builder.createIndexFromPk();
	// Rows are named by their external code.
	TypeStringifiers.setNamingField(builder, EXTERNAL_CODE);
    }

}
