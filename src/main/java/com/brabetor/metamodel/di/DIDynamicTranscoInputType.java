/*
 * Defines DI_DYN_TRANSCO_INPUT, the ordered external column names used as inputs of a dynamic
 * transco entry. Each row links to DIDynamicTranscoType and holds one mandatory column name at a
 * mandatory position.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIDynamicTranscoInputType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIDynamicTranscoInput").setTableName("DI_DYN_TRANSCO_INPUT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ORDER = FieldFactory.init(builder, "order", "FIELD_ORDER").setNullAllowed(false).asInteger();

    public static final LinkField DYNAMIC_TRANSCO_ID = FieldFactory.init(builder, "dynamicTranscoId", "DI_DYNAMIC_TRANSCO_ID").asLink(
	    DIDynamicTranscoType.INSTANCE);

    public static final StringField EXT_COLUMN = FieldFactory.init(builder, "extColumn", "EXT_COLUMN").setNullAllowed(false).asString();

    static {
	// The key is the pair (ORDER, dynamic transco link), so within one dynamic entry each position
	// holds one column. ORDER is non-null because it is part of that key.
	builder.addKey(ORDER);
	builder.addKey(DYNAMIC_TRANSCO_ID);
	builder.createIndexFromPk();
	// Rows are named by EXT_COLUMN, so they display as their column name.
	TypeStringifiers.setNamingField(builder, EXT_COLUMN);
    }

}
