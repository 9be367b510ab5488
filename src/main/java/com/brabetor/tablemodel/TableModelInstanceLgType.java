/*
 * Declares the metamodel type for the per-language rows of table model instances, stored in
 * TABLE_MODEL_INSTANCE_LG. Each row pairs a language ISO code with a linked table model and a
 * translated name. New initial rows can be added, and those already among the type's initial MOs
 * are skipped.
 */
package com.brabetor.tablemodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TableModelInstanceLgType {

	/**
	 * Static fields initialise in textual order, so the builder must come before INSTANCE and
	 * every field that registers on it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TableModelInstanceLg").setTableName("TABLE_MODEL_INSTANCE_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField TABLE_MODEL_ID = FieldFactory.init(builder, "id", "TABLE_MODEL_ID").asLink(TableModelInstanceType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false)
			.asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(80);

	static {
		// Language code and model id together form the primary key, so a model has one name per
		// language; the index is then built from that key.
		builder.addKey((Field) LANGUAGE_ISO_CODE);
		builder.addKey((Field) TABLE_MODEL_ID);
		builder.createIndexFromPk();
	}

	/**
	 * Builds a HashSet from the existing initial MOs so each candidate check is a hash lookup. The
	 * set is not updated inside the loop, so two equal MOs in the same list are both added.
	 */
	static void registerInitialInstance(List instanceLgMos) {
		Set initialMos = new HashSet(INSTANCE.getInitialMos());
		for (Iterator iterator = instanceLgMos.iterator(); iterator.hasNext();) {
			ManagedObject instanceLgMo = (ManagedObject) iterator.next();
			if (!initialMos.contains(instanceLgMo)) {
				builder.add(instanceLgMo);
			}
		}
	}

}
