/*
 * Defines the instrument market typology and its language table, seeding only the undefined row
 * with id -1. Unlike the other six-argument typologies here, it passes false as the first flag to
 * codeAsUnique, while code and name lengths stay 20 and 40.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInstrMarketTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TInstrMarketType",
			"T_INSTR_MARKET_TYPE", "INSTR_MARKET_TYPE_ID", false, true, TypologyTypeBuilder.initCodeNameLength(20, 40));

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = builder.getIdField();

	public final static StringField EXT_CODE = builder.getExtCodeField();

	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		builder.addInitialMo(-1, "-", "-", "-");
	}
}
