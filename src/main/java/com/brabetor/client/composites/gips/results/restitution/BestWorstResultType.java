package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * Temporary object type in memory used to display the best and worst constituents results for a composite.
 * Represents the entire set of best/worst results rather than a single best/worst result.
 */
public class BestWorstResultType {

	/**
	 * Marked as not in the database, so this type exists only in memory and is never persisted.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BestWorstResult").setNotInDatabase();

	/**
	 * type name for best and worst result combined.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * an incremental order
	 */
	public static final IntegerField ORDER = FieldFactory.init(builder, "order", "ORDER").setNullAllowed(false).asInteger();

	/**
	 * true if the type is BEST, false if WORST
	 */
	public static final BooleanField IS_BEST = FieldFactory.init(builder, "isBest", "IS_BEST").setNullAllowed(false).asBoolean();

	/**
	 * true if the result comes from a constituent analysis
	 */
	private static final BooleanField IS_CONSTITUENT_ANALYSIS = FieldFactory.init(builder, "isConstituentAnalysis", "IS_CONSTITUENT_ANALYSIS").setNullAllowed(false)
	        .asBoolean();

	/**
	 * represents the portfolio/target link
	 */
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").asSoftLink(PortfolioType.INSTANCE);

	/**
	 * represents the portfolio or composite date
	 */
	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();

	/**
	 * represents the portfolio or composite value (for the given date)
	 */
	public static final DoubleField PTF_VALUE = FieldFactory.init(builder, "ptfValue", "PTF_VALUE").asDouble();

	/**
	 * represents the portfolio or composite benchmark value (for the given date)
	 */
	public static final DoubleField BMK_VALUE = FieldFactory.init(builder, "bmkValue", "BMK_VALUE").asDouble();

	static {
		// The key is ORDER, IS_BEST and IS_CONSTITUENT_ANALYSIS together, so the same order can
		// appear once for best and once for worst in each analysis kind. Dropping a key field
		// would make those rows collide.
		builder.addKey(ORDER);
		builder.addKey(IS_BEST);
		builder.addKey(IS_CONSTITUENT_ANALYSIS);
	}

}
