/*
 * Declares the metamodel type for table model instances in TABLE_MODEL_INSTANCE, keyed by integer
 * ID. CODE with MODEL_NAME is registered as the functional key, and CODE is also the naming and
 * code field. Names are translated through TableModelInstanceLgType, which is wired in a post-init
 * callback. addInstance builds a default instance for a table type from a TableModelInstance.
 * registerInitialInstance hands a prepared MO to the builder.
 */
package com.brabetor.tablemodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;

public class TableModelInstanceType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TableModelInstance").setTableName("TABLE_MODEL_INSTANCE");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * The code is stored in the NAME column and may be null, although it is part of the functional
	 * key registered below.
	 */
	public static final StringField CODE = FieldFactory.init(builder, "code", "NAME").setNullAllowed(true).asString();

	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asString(255);

	/** le xml décrivant le modèle de table */
	public static final StringField XML = FieldFactory.init(builder, "xml", "XML").asXml();

	public static final BooleanField IS_DEFAULT = FieldFactory.init(builder, "isDefault", "IS_DEFAULT").setDefaultValue(Boolean.FALSE).asBoolean();

	/** true pour les modèles système */
	public static final BooleanField IS_SYSTEM = FieldFactory.init(builder, "isSystem", "IS_SYSTEM").setNullAllowed(false).setDefaultValue(
			Boolean.FALSE).asBoolean();

	/** le nom du type tables du modèle de table */
	public static final StringField MODEL_NAME = FieldFactory.init(builder, "modelName", "MODEL_NAME").setNullAllowed(false).asString();

	static {
		builder.addKey((Field) ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, CODE);
		TypeStringifiers.setCodeField(builder, CODE);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[] { CODE, MODEL_NAME });
		// TableModelInstanceLgType links back to this INSTANCE, so the two classes refer to each
		// other; the translation link is created in the post-init callback rather than in this
		// static block.
		builder.postInit(new ObjectType.CompleteInit() {

			@Override
			public void complete() {
				builder.createLg(TableModelInstanceLgType.INSTANCE).translateName(TableModelInstanceLgType.NAME);
			}
		});
	}

	/**
	 * Adds one column per field of the source instance, in the order getFields returns them. It
	 * then completes the default instance with the source id and its French and English names.
	 */
	public static void addInstance(TableModelInstance tableModelInstance, ObjectType tableType) {
		DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder.create(tableType);
		for (Field field : tableModelInstance.getFields()) {
			modelInstanceBuilder.addColumn(field);
		}

		modelInstanceBuilder.complete(tableModelInstance.getId(), tableModelInstance.getNameFr(), tableModelInstance.getNameEn());
	}

	static void registerInitialInstance(ManagedObject instanceMo) {
		builder.add(instanceMo);
	}

}
