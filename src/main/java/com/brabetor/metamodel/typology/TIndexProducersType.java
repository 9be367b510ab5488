/*
 * Declares the T_INDEX_PRODUCERS typology from one TypologyTypeBuilder: id, code and name fields
 * plus a producerType string of length 20 mapped to INT_PRODUCER_TYPE. Unlike the neighbouring
 * typologies, it creates no language instance.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TIndexProducersType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TIndexProducers", "T_INDEX_PRODUCERS", "INDEX_PRODUCER_ID");

	public final static ObjectType INSTANCE = builder.getObjectType();
	public final static IntegerField ID = builder.getIdField();
	public final static StringField EXT_CODE = builder.getExtCodeField();
	public final static StringField EXT_NAME = builder.getExtNameField();
	public final static StringField PRODUCER_TYPE = FieldFactory.init(builder, "producerType", "INT_PRODUCER_TYPE").asString(20);

	static {
		// Seeds one entry with id -1 and two '-' strings.
		builder.addInitialMo(-1, "-", "-");
	}
}
