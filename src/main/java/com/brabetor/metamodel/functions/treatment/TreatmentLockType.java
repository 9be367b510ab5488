/*
 * Declares the TREATMENT_LOCK table, where each row holds one locked execution id; that id is the
 * sole key, and the primary-key index is built from it.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

public class TreatmentLockType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentLock").setTableName("TREATMENT_LOCK").setAsSystem().asDocumentable(DocCategory.PROCESSES);
	final public static ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Non-null because it alone identifies a row.
	 */
	public static final IntegerField LOCKED_EXEC_ID = FieldFactory.init(builder, "lockedExecId", "LOCKED_EXEC_ID")
		.setNullAllowed(false)
		.asInteger();

	static {
		builder.addKey(LOCKED_EXEC_ID);
		builder.createIndexFromPk();
	}
}
