/*
 * Creates an object type named after the node and marked as not stored in the database. The type
 * has an id, a fatherId that links back to the same type, and a label. One managed object of this
 * type is built with the given values. The label field is registered as the type's stringifier, so
 * the object displays as nodeName. Its fatherId holds hierarchyRootId, so the node points at that
 * root.
 */
package com.brabetor.client.settings;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

class SettingRootNode {

	private final ObjectType instance;
	private final IntegerField idField;
	private final LinkField fatherIdField;

	private final ManagedObject settingRootNodeMo;

	SettingRootNode(Integer hierarchyRootId, Integer nodeId, String nodeName) {
		// The type name comes only from nodeName, so two nodes with the same name get equal type
		// names.
		ObjectTypeBuilder builder = ObjectTypeBuilder.init("RootNodeOf_" + nodeName).setNotInDatabase();
		this.instance = builder.getObjectType();
		this.idField = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
		// The link targets this same type, so a node and its father are of one type.
		this.fatherIdField = FieldFactory.init(builder, "fatherId", "FATHER_ID").asLink(instance);
		StringField labelField = FieldFactory.init(builder, "label", "LABEL").setNullAllowed(false).asString();

		this.settingRootNodeMo = ManagedObjectBuilder.init(instance)
				.set((Field) idField, nodeId)
				.set((Field) fatherIdField, hierarchyRootId)
				.set((Field) labelField, nodeName)
				.getMo();
		TypeStringifiers.registerStringifier(instance, new MoFieldStringifier((Field) labelField));
		builder.addKey((Field) idField);
	}

	ManagedObject getMo() {
		return settingRootNodeMo;
	}

	/**
	 * Reads the id back from the built object rather than keeping the constructor argument.
	 */
	Integer getId() {
		return (Integer) getMo().get((Field) idField);
	}

	ObjectType getInstance() {
		return instance;
	}

	LinkField getFatherIdField() {
		return fatherIdField;
	}

	IntegerField getIdField() {
		return idField;
	}
}
