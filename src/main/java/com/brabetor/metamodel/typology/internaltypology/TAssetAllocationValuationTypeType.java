/*
 * Declares the asset-allocation valuation typology, with the entries market value, exposure, book
 * value and P&L. Each has a public int id, so stored values can be tested without loading the
 * entries.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAssetAllocationValuationTypeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TAssetAllocationValuationType", 40);
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public final static IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * The ids run from 1 to 4 with no gaps. Adding a valuation type means adding both a new
	 * constant here and a matching MO_ entry below.
	 */
	public final static int MARKET_VALUE = 1;
	public final static int EXPOSURE = 2;
	public final static int BOOK_VALUE = 3;
	public final static int PNL = 4;

	public static final MoTInternalTypology MO_MARKET_VALUE = new MoTInternalTypology(
			builder, MARKET_VALUE, "marketValue");
	public static final MoTInternalTypology MO_EXPOSURE = new MoTInternalTypology(
			builder, EXPOSURE, "exposure");
	public static final MoTInternalTypology MO_BOOK_VALUE = new MoTInternalTypology(
			builder, BOOK_VALUE, "bookValue");
	public static final MoTInternalTypology MO_PNL = new MoTInternalTypology(
			builder, PNL, "pnl");

}
