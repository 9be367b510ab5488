/*
 * Defines the metamodel type for per-session audit log entries in DI_AUDIT_LOG. Each entry is
 * keyed by session, audit and log id and can also hold an integration step, a column, a field
 * name, a message and exception text. Every field constant registers itself on the shared builder
 * while the class initializes. The static block comes after all of them, so it can declare the
 * key, the indexes and the display stringifiers using fields that already exist.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIAuditLogType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIAuditLog").setTableName("DI_AUDIT_LOG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final IntegerField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID").setNullAllowed(false).asInteger();
	/**
	 * Non-null with a default of -1L, so this key part has a value even when no audit id is set.
	 */
	public static final LongField AUDIT_ID = FieldFactory.init(builder, "auditId", "AUDIT_ID").setNullAllowed(false).setDefaultValue(-1L).asLong();
	public static final IntegerField LOG_ID = FieldFactory.init(builder, "logId", "LOG_ID").setNullAllowed(false).asInteger();
	public static final IntegerField LEVEL_ID = FieldFactory.init(builder, "levelId", "LEVEL_ID").setNullAllowed(true).asInteger();
	public static final LinkField STEP_ID = FieldFactory.init(builder, "stepId", "STEP_ID").setNullAllowed(true).asLink(TIntegrationStepType.INSTANCE);
	public static final IntegerField COLUMN_NUMBER = FieldFactory.init(builder, "columnNumber", "COLUMN_NUMBER").setNullAllowed(true).asInteger();
	public static final StringField FIELD = FieldFactory.init(builder, "field", "FIELD").asString();
	/**
	 * MESSAGE and EXCEPTION are capped at 600 characters, while FIELD takes the builder's default
	 * string length.
	 */
	public static final StringField MESSAGE = FieldFactory.init(builder, "message", "MESSAGE").asString(600);
	public static final StringField EXCEPTION = FieldFactory.init(builder, "exception", "EXCEPTION").asString(600);

	static {
		// key & index
		builder.addKey(SESSION_ID);
		builder.addKey(AUDIT_ID);
		builder.addKey(LOG_ID);
		builder.createIndexFromPk();
		// Secondary index on the session alone, for lookups that do not supply the audit and log
		// ids of the full key.
		builder.createIndex("DI_AUDIT_SESSION_IDX").add(SESSION_ID);

		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// The row label is the log id alone, so log id 7 displays as "7".
				return mo.get(DIAuditLogType.LOG_ID).toString();
			}
		});
		FieldStringifiers.registerStringifier(COLUMN_NUMBER, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				if (mo == null) {
					return null;
				}
				Integer pos = mo.get(COLUMN_NUMBER);
				if (pos == null) {
					return null;
				}
				// Column numbers are stored zero-based and shown one-based, so 0 displays as "1"
				// and 11 as "12". A missing object or a missing column gives null, not an empty
				// string.
				return "" + (pos + 1);
			}
		});
	}
}
