/*
 * Describes the "TableParameterFrame" object type, which bundles a model id, the object type of a
 * table model and a listener for model changes. frameMo sets all three fields in one
 * ManagedObject. Every field allows null, so any of them may be left empty.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;

@Screen
public class TableParameterFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TableParameterFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField MODEL_ID = FieldFactory.init(builder, "modelId", "MODEL_ID").setNullAllowed(true).asInteger();
	/**
	 * Holds an ObjectType as a blob rather than as a link, so the type object itself travels with
	 * the frame object.
	 */
	public static final BlobField<ObjectType> TABLE_MODEL_TYPE = FieldFactory.init(builder, "tableModelType", "TABLE_MODEL_TYPE").setNullAllowed(true).asBlob(
			ObjectType.class);
	/**
	 * Stores a listener object in a blob field, next to the model id and model type it goes with.
	 */
	public static final BlobField<TableModelChangesListener> CHANGES_LISTENER = FieldFactory.init(builder, "changesListener", "CHANGES_LISTENER").setNullAllowed(
			true).asBlob(TableModelChangesListener.class);

	/**
	 * Arguments are set in the order model id, model type, listener, and any of them may be null.
	 */
	public static ManagedObject frameMo(final Integer modelId, final ObjectType tableModelType, final TableModelChangesListener changesListener) {
		return ManagedObjectBuilder.init(INSTANCE).set(MODEL_ID, modelId).set(TABLE_MODEL_TYPE, tableModelType).set(CHANGES_LISTENER, changesListener)
				.getMo();
	}
}
