/*
 * Declares the metadata for an object type that ties portfolios to user-defined segments and
 * groups. The builder marks it not in database. PARENT_ID links entries of the same type, so
 * entries can form a tree. The static block makes ID the key and registers the portfolio
 * stringifier for this type.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfolioClassificationType {
	/**
	 * Static initializers run in textual order, so the builder must come before INSTANCE and every
	 * field created from it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioClassificationType").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asLink(UdSegmentType.INSTANCE);
	public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "udGroupId", "UD_GROUP_ID").asLink(UdGroupType.INSTANCE);
	/**
	 * Portfolio and parent are the only nullable links; an entry with no parent is a root of the
	 * tree.
	 */
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
	/**
	 * Referencing INSTANCE here is valid because it was initialized a few lines above.
	 */
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(PortfolioClassificationType.INSTANCE);

	static {
		builder.addKey(ID);
		// Reusing the portfolio stringifier makes these objects display the same way as
		// portfolios.
		TypeStringifiers.registerStringifier(INSTANCE, TypeStringifiers.getStringifier(PortfolioType.INSTANCE));
	}
}
