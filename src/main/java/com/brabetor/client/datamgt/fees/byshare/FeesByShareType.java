/*
 * Builds an in-memory object type named "FeesByShare" that is never stored in the database: an
 * integer ID key, begin and end dates, links to a fee and a fee version, and a ratio shown as a
 * percent. Each field is registered on one shared builder during class initialisation, in
 * declaration order.
 */
package com.brabetor.client.datamgt.fees.byshare;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;

public class FeesByShareType {

	/**
	 * Every field constant below registers itself on this builder, so it must be created before
	 * them, and INSTANCE is the type it produces.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FeesByShare").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	public static final LinkField FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID").asLink(FeeType.INSTANCE);

	public static final LinkField FEE_VERSION_ID = FieldFactory
			.init(builder, "feeVersionId", "FEE_VERSION_ID").asLink(FeeVersionType.INSTANCE);

	public static final DoubleField RATIO = FieldFactory.init(builder, "ratio", "RATIO").asDouble(DoubleFormat.PERCENT);

	static {
		// Runs after the field initialisers above, so ID already exists on the builder when it is
		// marked as the key.
		builder.addKey(ID);
	}

}
