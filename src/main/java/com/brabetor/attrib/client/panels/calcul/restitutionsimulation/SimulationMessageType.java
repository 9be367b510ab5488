/*
 * Declares an object type that lives only in memory, with no table behind it, for simulation
 * result messages: an integer key that may not be null, a text value of at most 255 characters and
 * a nullable status id, plus the status codes that the message panel compares against that status.
 */
package com.brabetor.attrib.client.panels.calcul.restitutionsimulation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class SimulationMessageType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EquitySimulationMessageType").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder,"resultId", "RESULT_ID").setNullAllowed(false).asInteger();
	public static final StringField RESULT_VALUE = FieldFactory.init(builder, "resultValue", "RESULT_VALUE").asString(255);
	public static final IntegerField STATUS_ID = FieldFactory.init(builder,"statusId", "STATUS_ID").setNullAllowed(true).asInteger();

	static {
		// The result id is the only key field, so messages with the same id map to the same key.
		builder.addKey(ID);
	}

	/**
	 * Status codes stored in STATUS_ID; -1 marks a status that is not set.
	 */
	public static final int STATUS_UNDEFINED = -1;
	public static final int STATUS_ERROR = 0;
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_INFO = 2;
}
