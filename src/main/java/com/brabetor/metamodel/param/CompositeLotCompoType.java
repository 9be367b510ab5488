package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * Composite Lot Compo have many-to-many relationships between portfolios
 * and the Composite Lot they make part of.
 */
public class CompositeLotCompoType {
	/** Object builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"CompositeLotCompo").setAsCompoLot().setTableName(
			"COMPOSITE_LOT_COMPO");

	/** Type. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Link to Composite Lot. This is a hard link.
	 * <p>
	 * Key.
	 */
	public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder,
			"compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);

	/**
	 * Link to Portfolio. This is a hard link.
	 * <p>
	 * Key.
	 */
	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder,
			"compositeId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

	static {
		/* Keys */
		builder.addKey(COMPOSITE_LOT_ID);
		// The key is composite, lot plus portfolio, in this order, and the index below is built
		// from it. One portfolio can belong to a given composite lot only once. The same portfolio
		// may still appear in many lots. Adding a key after createIndexFromPk would leave that
		// field out of the index.
		builder.addKey(COMPOSITE_ID);

		/* Indexes */
		builder.createIndexFromPk();
	}
}
