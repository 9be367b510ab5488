/*
 * Defines the option breakdown mode typology with two objects, portfolio with id 0 and portfolio
 * benchmark with id 1; the second one's external code is shortened to "portfolioBench".
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TOptionBreakdownModeType {
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TOptionBreakdownMode", 40);

	/** TOptionBreakdownMode type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Private ids, so code outside this class identifies a mode by its object or by its external
	 * code.
	 */
	private static final int PORTFOLIO = 0;
	private static final int PORTFOLIO_BENCHMARK = 1;

	/** Portfolio mode */
	public static final MoTInternalTypology MO_PORTFOLIO = new MoTInternalTypology(builder,
			PORTFOLIO, "portfolio");
	/** Portfolio benchmark mode */
	public static final MoTInternalTypology MO_PORTFOLIO_BENCHMARK = new MoTInternalTypology(builder,
			PORTFOLIO_BENCHMARK, "portfolioBench");

}
