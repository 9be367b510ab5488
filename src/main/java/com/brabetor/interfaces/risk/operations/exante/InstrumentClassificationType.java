/*
 * Declares a metadata object type, marked as not in the database. Its fields are id, required name
 * and code, a segment link, an optional group link, an optional instrument id and an optional
 * parent link to this same type. Each field attaches to the shared static builder as its
 * initializer runs, in declaration order. The static block then makes ID the key and NAME the
 * naming field.
 */
package com.brabetor.interfaces.risk.operations.exante;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

public class InstrumentClassificationType
{
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentClassification").setNotInDatabase();
	/**
	 * INSTANCE is taken from the builder before any field is declared, which is what lets
	 * PARENT_ID link to this same type. Placed after PARENT_ID, it would still be null when asLink
	 * runs.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setNullAllowed(false).asString();
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asLink(UdSegmentType.INSTANCE);
	public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "udGroupId", "UD_GROUP_ID").setNullAllowed(true).asLink(UdGroupType.INSTANCE);
	public static final IntegerField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asInteger();
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);

	static
	{
		builder.addKey(ID);
		
		TypeStringifiers.setNamingField(builder, NAME);
	}
}
