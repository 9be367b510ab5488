/*
 * Defines the metamodel for DI_COMPOSITE_TRANSCO, where each row places one child external transco
 * entry at a numbered position under a composite external transco entry. Both links point to
 * DIExternalTranscoType. Static fields initialise in textual order, so the builder and INSTANCE
 * exist before any field registers on them.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DICompositeTranscoType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DICompositeTransco").setTableName("DI_COMPOSITE_TRANSCO");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField COMPOSITE_TRANSCO_ID = FieldFactory.init(builder, "compositeTranscoId", "COMPOSITE_TRANSCO_ID")
	    .asLink(DIExternalTranscoType.INSTANCE);

    public static final LinkField CHILD_TRANSCO_ID = FieldFactory.init(builder, "childTranscoId", "CHILD_TRANSCO_ID").asLink(
	    DIExternalTranscoType.INSTANCE);

    public static final IntegerField ORDER = FieldFactory.init(builder, "order", "CHILD_ORDER").setNullAllowed(false).asInteger();
    
    static {
	// The key is the composite link plus ORDER, so one composite cannot hold two children at the
	// same position. The same child may still appear at several positions.
	builder.addKey(COMPOSITE_TRANSCO_ID);
	builder.addKey(ORDER);
	builder.createIndexFromPk();

	// A row is displayed through its child link, not through the composite link or the order.
	TypeStringifiers.registerStringifier(INSTANCE, new MoFieldStringifier(CHILD_TRANSCO_ID));
    }

}
