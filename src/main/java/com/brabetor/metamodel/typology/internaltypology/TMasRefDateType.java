/*
 * Declares a two-row typology of reference dates within a period: begin of period with id 1 and
 * end of period with id 2. Both rows are created at class initialization and are not kept in
 * constants.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TMasRefDateType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TMasRefDate");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int BEGIN_OF_PERIOD_ID = 1;
	public static final int END_OF_PERIOD_ID = 2;

	static {
		new MoTInternalTypology(builder, BEGIN_OF_PERIOD_ID, "beginOfPeriod");
		new MoTInternalTypology(builder, END_OF_PERIOD_ID, "endOfPeriod");
	}
}
