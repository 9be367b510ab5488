/*
 * Defines T_DATA_INPUT_TYPE as a typology and system object type with an integer id and a name of
 * up to 255 characters, and fixes its rows in code. The static block sets the key, the index and a
 * functional key on NAME, then builds three entries whose constructor adds each one to the shared
 * builder.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TDataInputTypeType {
	private static final ObjectTypeBuilder	builder 	= new ObjectTypeBuilder("TDataInputType")
	.setTableName("T_DATA_INPUT_TYPE").setAsTypology().setAsSystem();
	public static final ObjectType			INSTANCE 	= builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "DATA_INPUT_TYPE_ID").setNullAllowed(false)
	.asInteger();

	public static final StringField NAME = FieldFactory.init(builder, "name", "DATA_INPUT_TYPE_NAME")
	.asString(255);

	public static class MoTDataSourceTypeType extends WritableManagedObject
	{
		MoTDataSourceTypeType(Integer id, String name)
		{
			super(INSTANCE);
			set((Field) ID, id);
			set((Field) NAME, name);
			// Constructing an entry is enough to add it to the builder, so the entry with id -1 is
			// added even though no field holds it.
			builder.add(this);
		}
	}
	public static final MoTDataSourceTypeType	MO_SQL_QUERY_TYPE;
	public static final MoTDataSourceTypeType	MO_ARRAY_TYPE;

	static {
		builder.addKey((Field) ID);
		builder.createIndexFromPk();
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{(Field) NAME});
		// Typology entries are registered after the key setup
		MO_SQL_QUERY_TYPE = new MoTDataSourceTypeType(1, "SQL_QUERY");
		MO_ARRAY_TYPE = new MoTDataSourceTypeType(2, "ARRAY");
		new MoTDataSourceTypeType(-1, "-");
	}
}
