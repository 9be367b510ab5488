/*
 * Metamodel type describing one transposition field of a stream: an integer ID key, a required
 * name, the link to its stream, an optional description, the object type an input links to, and a
 * flag separating input fields from output fields. TranspositionSettingPanel reads this type,
 * splitting fields on IS_INPUT_FIELD and using TARGET_TABLE_NAME as the target of each input link.
 * Static fields initialise in textual order, so the builder must be declared before INSTANCE and
 * every field.
 */
package com.brabetor.client.di.format.transposition;

import com.brabetor.client.di.format.StreamsType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TranspostionFieldType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TranspostionField");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Used as the primary key; the panel also builds its INPUT_ column names from this value.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();

	public static final LinkField STREAM_ID = FieldFactory.init(builder, "streamId", "STREAM_ID").asLink(StreamsType.INSTANCE);

    public static final StringField DESCRIPTION =
			FieldFactory.init(builder, "descritpion", "DESCRIPTION").setNullAllowed(true).asString();

    /**
     * Stored as a blob holding a whole ObjectType, which the panel reads back as the target type
     * of an input link.
     */
    public static final BlobField<ObjectType> TARGET_TABLE_NAME =
			FieldFactory.init(builder, "targetTableName", "TARGET_TABLE_NAME").setNullAllowed(true).asBlob(ObjectType.class);

    /**
     * Stored under IS_TRANSPOSTION_FIELD; true marks an input field and false an output field in
     * the panel's queries.
     */
    public static final BooleanField IS_INPUT_FIELD = FieldFactory.init(builder, "isTranspostionField", "IS_TRANSPOSTION_FIELD").asBoolean();

	static {
		// The key and index can be declared only after ID exists, which is why this block follows
		// the field declarations.
		builder.addKey(ID);
        builder.createIndexFromPk();

		// Makes NAME the text a stringifier shows for these objects, such as the panel's field
		// labels.
		TypeStringifiers.setNamingField(builder, NAME);
	}
}
