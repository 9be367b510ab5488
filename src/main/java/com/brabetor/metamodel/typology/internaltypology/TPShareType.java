/*
 * Defines the share typology with two objects, official share with id 0 and portfolio share with
 * id 1. The type name given to the builder is "TPShareType", the same as the class name.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TPShareType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TPShareType", 40);

	/** TPShareType type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Public ids; the matching external codes use a dotted form, "official.share" and
	 * "portfolio.share".
	 */
	public static final int OFFICIAL_SHARE = 0;
	public static final int PORTFOLIO_SHARE = 1;

	/** Official share */
	public static final MoTInternalTypology MO_OFFICIAL_SHARE = new MoTInternalTypology(builder, OFFICIAL_SHARE,
			"official.share");
	/** Portfolio share */
	public static final MoTInternalTypology MO_PORTFOLIO_SHARE = new MoTInternalTypology(builder, PORTFOLIO_SHARE,
			"portfolio.share");

}
