/*
 * Declares an in-memory object type, with no database table, for entries that link to a
 * user-defined segment, a group, an optional portfolio share class and an optional parent of the
 * same type. Through that parent link, entries can form a tree.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

public class ShareClassificationType {
	// ----------------------------------------------------------------------------
	// Description of object type
	// ----------------------------------------------------------------------------

	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareClassificationType").setNotInDatabase();

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

	public final static LinkField UD_SEGMENT_ID = FieldFactory
			.init(builder, "udSegmentId", "UD_SEGMENT_ID").asLink(UdSegmentType.INSTANCE);

	public final static LinkField UD_GROUP_ID = FieldFactory
			.init(builder, "udGroupId", "UD_GROUP_ID").asLink(UdGroupType.INSTANCE);

	public final static LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID")
			.setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);

	/**
	 * PARENT_ID points back to this type's own INSTANCE. Static fields initialise in text order,
	 * so INSTANCE is already assigned when this field is built.
	 */
	public final static LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID")
			.setNullAllowed(true).asLink(ShareClassificationType.INSTANCE);

	static {
		builder.addKey(ID);
		// Instances are turned into text with the stringifier already registered for
		// PortfolioShareClassType.
		TypeStringifiers.registerStringifier(INSTANCE, TypeStringifiers.getStringifier(PortfolioShareClassType.INSTANCE));
	}
}
